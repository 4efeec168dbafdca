// Stand-in for Minecraft's RenderTypes (the game is not available here): only what this mod calls.
package net.minecraft.client.renderer.rendertype;

public final class RenderTypes {
    /** Position + colour, translucent, triangles. */
    private static final RenderType LIGHTNING = new RenderType("lightning", true, 3);

    private RenderTypes() {
    }

    public static RenderType lightning() {
        return LIGHTNING;
    }
}
