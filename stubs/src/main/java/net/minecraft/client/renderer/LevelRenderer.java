// Stand-in for Minecraft's LevelRenderer (the game is not available here): only what this mod calls or reflects on.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;

public class LevelRenderer {
    /** Buffers in the stand-in's section pool (all free, as nothing is compiled). */
    private static final int SECTION_BUFFERS = 32;

    private final SectionRenderDispatcher sectionRenderDispatcher =
            new SectionRenderDispatcher(new SectionBufferBuilderPool(SECTION_BUFFERS));

    /** No sections are drawn here. */
    public int countRenderedSections() {
        return 0;
    }
}
