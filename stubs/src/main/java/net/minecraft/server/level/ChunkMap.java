// Stand-in for Minecraft's ChunkMap (the game is not available here): only what this mod calls.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.world.level.chunk.ChunkAccess;

public class ChunkMap {
    /** The client level shares the server's biomes here, so there is nothing to send. */
    public void resendBiomesForChunks(List<ChunkAccess> chunks) {
    }
}
