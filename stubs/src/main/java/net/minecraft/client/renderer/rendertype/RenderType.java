// Stand-in for Minecraft's RenderType (the game is not available here): only a name and what it expects.
package net.minecraft.client.renderer.rendertype;

public class RenderType {
    public final String name;
    /** What the render type expects from its vertices, for a reader of recorded buffers. */
    public final boolean translucent;
    public final int verticesPerPrimitive;

    public RenderType(String name, boolean translucent, int verticesPerPrimitive) {
        this.name = name;
        this.translucent = translucent;
        this.verticesPerPrimitive = verticesPerPrimitive;
    }

    @Override
    public String toString() {
        return name;
    }
}
