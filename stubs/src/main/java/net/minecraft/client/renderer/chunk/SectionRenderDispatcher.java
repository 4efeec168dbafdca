// Stand-in for Minecraft's SectionRenderDispatcher (the game is not available here): the fields the mod reads by reflection.
package net.minecraft.client.renderer.chunk;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.renderer.SectionBufferBuilderPool;

/** No meshes are built: the compile and upload queues stay empty and the pool stays full. */
public class SectionRenderDispatcher {
    private final CompileTaskDynamicQueue compileQueue = new CompileTaskDynamicQueue();
    private final Queue<Runnable> toUpload = new ArrayDeque<>();
    private final SectionBufferBuilderPool bufferPool;

    public SectionRenderDispatcher(SectionBufferBuilderPool bufferPool) {
        this.bufferPool = bufferPool;
    }
}
