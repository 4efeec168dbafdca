// Stand-in for Minecraft's SectionBufferBuilderPool (the game is not available here): only what this mod calls.
package net.minecraft.client.renderer;

/** Buffers for section meshes; nothing compiles meshes here, so every buffer stays free. */
public class SectionBufferBuilderPool {
    private final int freeBuffers;

    public SectionBufferBuilderPool(int capacity) {
        this.freeBuffers = capacity;
    }

    public int getFreeBufferCount() {
        return freeBuffers;
    }
}
