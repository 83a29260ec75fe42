// Stand-in for com.mojang.blaze3d.platform.Window: the game window (no native window here).
package com.mojang.blaze3d.platform;

public class Window {
    private final long handle;

    public Window(long handle) { this.handle = handle; }

    /** The GLFW handle; 0 as no native window exists. */
    public long getWindow() { return handle; }
}
