// Stand-in for Minecraft's ServerChunkCache (the game is not available here): only what this mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    public final ChunkMap chunkMap = new ChunkMap();
    private final RandomState randomState = new RandomState();

    public RandomState randomState() {
        return randomState;
    }
}
