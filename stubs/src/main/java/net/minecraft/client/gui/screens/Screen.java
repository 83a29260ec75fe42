// Stand-in for net.minecraft.client.gui.screens.Screen: a GUI screen with a title.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    /** Called when the screen is replaced or closed. */
    public void removed() { }
}
