// Stand-in for Minecraft's RenderTypes (the game is not available here): only what this mod calls.
package net.minecraft.client.renderer.rendertype;

public final class RenderTypes {
    private static final RenderType LIGHTNING = new RenderType("lightning");

    public static RenderType lightning() {
        return LIGHTNING;
    }
}
