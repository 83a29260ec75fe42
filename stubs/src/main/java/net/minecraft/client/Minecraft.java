// Stand-in for net.minecraft.client.Minecraft: the client singleton with its level, player, options and screen.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** Set by the host when the client joins its world; null before. */
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    public Screen screen;
    public final Options options = new Options();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final Window window = new Window(0L);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    /** No native window: false until the host says the window has focus. */
    private boolean windowActive;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen screen) {
        if (this.screen != null && this.screen != screen) this.screen.removed();
        this.screen = screen;
    }

    public boolean isWindowActive() { return windowActive; }

    /** Stand-in only: gives or takes the window's focus. */
    public void setWindowActive(boolean active) { this.windowActive = active; }

    public Window getWindow() { return window; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
}
