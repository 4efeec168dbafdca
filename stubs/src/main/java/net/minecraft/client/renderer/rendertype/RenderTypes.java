// Stand-in for Minecraft's RenderTypes (the game is not available here): only what this mod calls.
package net.minecraft.client.renderer.rendertype;

public final class RenderTypes {
    private static final RenderType LIGHTNING = new RenderType("lightning");
    private static final RenderType DRAGON_RAYS = new RenderType("dragon_rays");

    public static RenderType lightning() {
        return LIGHTNING;
    }

    public static RenderType dragonRays() {
        return DRAGON_RAYS;
    }
}
