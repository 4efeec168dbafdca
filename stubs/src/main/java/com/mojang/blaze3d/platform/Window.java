// Stand-in for Minecraft's Window (the game is not available here): only what this mod calls.
package com.mojang.blaze3d.platform;

/** No real window: just the size the game asked for. */
public class Window {
    private int width = 854;
    private int height = 480;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWindowed(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
