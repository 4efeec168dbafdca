// Stand-in for Minecraft's ChunkAccess (the game is not available here): only what this mod calls.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One 16-wide column of the level: block states in 16x16x16 sections (made when first written),
 * one biome per 4x4x4 cell, and the block entities.
 */
public class ChunkAccess {
    private final int chunkX;
    private final int chunkZ;
    private final int minY;
    private final int height;
    private final BlockState[][] sections;
    private final Holder<Biome>[] biomes;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    @SuppressWarnings("unchecked")
    public ChunkAccess(int chunkX, int chunkZ, int minY, int height, Holder<Biome> biome) {
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.minY = minY;
        this.height = height;
        this.sections = new BlockState[height >> 4][];
        this.biomes = new Holder[16 * (height >> 2)];
        java.util.Arrays.fill(biomes, biome);
    }

    public BlockState getBlockState(BlockPos pos) {
        int y = pos.getY() - minY;
        if (y < 0 || y >= height) return Blocks.AIR.defaultBlockState();
        BlockState[] section = sections[y >> 4];
        if (section == null) return Blocks.AIR.defaultBlockState();
        BlockState state = section[index(pos.getX(), y, pos.getZ())];
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    public void setBlockState(BlockPos pos, BlockState state) {
        int y = pos.getY() - minY;
        if (y < 0 || y >= height) return;
        BlockState[] section = sections[y >> 4];
        if (section == null) {
            if (state.isAir()) return;
            section = sections[y >> 4] = new BlockState[4096];
        }
        section[index(pos.getX(), y, pos.getZ())] = state;
    }

    private static int index(int x, int y, int z) {
        return ((y & 15) << 8) | ((z & 15) << 4) | (x & 15);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockPos pos, BlockEntity blockEntity) {
        blockEntities.put(pos, blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        blockEntities.remove(pos);
    }

    private int biomeIndex(int quartX, int quartY, int quartZ) {
        int qy = Math.max(0, Math.min((height >> 2) - 1, quartY - (minY >> 2)));
        return (qy << 4) | ((quartZ & 3) << 2) | (quartX & 3);
    }

    /** The biome of the 4x4x4 cell at these quart (block / 4) coordinates. */
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        return biomes[biomeIndex(quartX, quartY, quartZ)];
    }

    /**
     * Asks the resolver for every cell of the chunk (absolute quart coordinates), then stores all
     * answers, so getNoiseBiome inside the resolver still gives the previous biome.
     */
    public void fillBiomesFromNoise(BiomeResolver resolver, Climate.Sampler sampler) {
        @SuppressWarnings("unchecked")
        Holder<Biome>[] next = new Holder[biomes.length];
        int baseQX = chunkX << 2;
        int baseQZ = chunkZ << 2;
        int baseQY = minY >> 2;
        for (int qy = 0; qy < (height >> 2); qy++) {
            for (int qz = 0; qz < 4; qz++) {
                for (int qx = 0; qx < 4; qx++) {
                    next[(qy << 4) | (qz << 2) | qx] = resolver.getNoiseBiome(baseQX + qx, baseQY + qy, baseQZ + qz, sampler);
                }
            }
        }
        System.arraycopy(next, 0, biomes, 0, next.length);
    }

    public void markUnsaved() {
    }

}
