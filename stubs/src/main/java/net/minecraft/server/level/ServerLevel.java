// Stand-in for Minecraft's ServerLevel (the game is not available here): only what this mod calls.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    /** Stand-in constructor: a level of the server, saving its data under {@code levelFolder}/data. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path levelFolder) {
        super(dimension);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(levelFolder.resolve("data"));
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** Every chunk counts as loaded here, so this never gives null. */
    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        return getChunk(chunkX, chunkZ);
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e instanceof ServerPlayer p) out.add(p);
        }
        return out;
    }

    /** Particles are not shown here; gives the number of players who would see them. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        return players().size();
    }

    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
    }

    /** The stand-in world has no structures. */
    public BlockPos findNearestMapStructure(TagKey<Structure> structureTag, BlockPos pos, int searchRadius,
                                            boolean skipKnownStructures) {
        return null;
    }
}
