// Stand-in for Minecraft's ChunkStatus (the game is not available here): only what this mod calls.
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus();
}
