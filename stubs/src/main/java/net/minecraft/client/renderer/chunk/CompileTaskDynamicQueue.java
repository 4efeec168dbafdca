// Stand-in for Minecraft's CompileTaskDynamicQueue (the game is not available here): only what this mod calls.
package net.minecraft.client.renderer.chunk;

/** Pending section compiles; nothing is ever queued here. */
public class CompileTaskDynamicQueue {
    public int size() {
        return 0;
    }
}
