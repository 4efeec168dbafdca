// Stand-in for Minecraft's OverlayTexture (the game is not available here): only the "no overlay" value.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 0;
}
