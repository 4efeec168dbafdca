package cn.fenrino.mafishaimod.util.enchantment.ubw;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 单个施放者的领域快照。
 *
 * 原始方块、方块实体 NBT 和生物群系都存放在 UBWChunkStorage 中；
 * 中心、半径、原始时间和变换标记另由 UBWSavedData 保存。
 */
public class TerrainSnapshot {

    private final BlockPos center;
    private final int radius;
    private final long originalDayTime;
    private final UBWChunkStorage storage;
    private boolean transformed = false;

    // 生物群系键 -> Holder 缓存（复原时 getBiome 在 fillBiomesFromNoise 内被频繁调用）
    private final Map<ResourceKey<Biome>, Holder<Biome>> biomeHolders = new HashMap<>();

    public TerrainSnapshot(BlockPos center, int radius, long originalDayTime, UBWChunkStorage storage) {
        this.center = center;
        this.radius = radius;
        this.originalDayTime = originalDayTime;
        this.storage = storage;
    }

    public BlockPos getCenter() { return center; }
    public int getRadius() { return radius; }
    public long getOriginalDayTime() { return originalDayTime; }
    public boolean isTransformed() { return transformed; }
    public void setTransformed(boolean transformed) { this.transformed = transformed; }
    public UBWChunkStorage getChunkStorage() { return storage; }

    // Every save* below keeps the first value recorded for a position. Captures can run again over
    // terrain that is already transformed (a restarted transform, dynamic expansion after a
    // restart), and those later values must not replace the originals.

    /**
     * 记录原始方块状态（空气也记录）
     */
    public void saveBlock(BlockPos pos, BlockState state) {
        if (storage.getBlockState(pos) == null) {
            storage.setBlockState(pos, state);
        }
    }

    /**
     * 记录原始方块实体 NBT
     */
    public void saveBlockEntity(BlockPos pos, CompoundTag nbt) {
        if (storage.getBlockEntity(pos) == null) {
            storage.setBlockEntity(pos, nbt);
        }
    }

    /**
     * 记录原始生物群系（按 4x4x4 单元保存其注册键）
     */
    public void saveBiome(BlockPos pos, Holder<Biome> biome) {
        // A holder without a key cannot be written to disk, so it is not recorded.
        biome.unwrapKey().ifPresent(key -> {
            biomeHolders.putIfAbsent(key, biome);
            saveBiomeKey(pos, key, null);
        });
    }

    /**
     * 按注册键记录原始生物群系；Holder 在 getBiome 时由 level 解析。
     */
    public void saveBiomeKey(BlockPos pos, ResourceKey<Biome> biome, ServerLevel level) {
        if (storage.getBiomeKey(pos) == null) {
            storage.setBiomeKey(pos, biome);
        }
    }

    /**
     * @return 记录的原始方块状态；从未记录的位置返回 null
     */
    public BlockState getBlock(BlockPos pos) {
        return storage.getBlockState(pos);
    }

    /**
     * @return 记录的方块实体 NBT；没有则返回 null
     */
    public CompoundTag getBlockEntity(BlockPos pos) {
        return storage.getBlockEntity(pos);
    }

    /**
     * @return pos 所在 4x4x4 单元的原始生物群系；未记录或注册表中已不存在时返回 null
     */
    public Holder<Biome> getBiome(BlockPos pos, ServerLevel level) {
        ResourceKey<Biome> key = storage.getBiomeKey(pos);
        if (key == null) return null;
        Holder<Biome> holder = biomeHolders.get(key);
        if (holder == null) {
            holder = level.registryAccess().lookupOrThrow(Registries.BIOME).get(key).orElse(null);
            if (holder != null) biomeHolders.put(key, holder);
        }
        return holder;
    }

    /**
     * @return 所有记录了生物群系的单元角点
     */
    public List<BlockPos> getBiomePositions() {
        return storage.getBiomePositions();
    }

    /**
     * 增量保存：只写自上次保存后变化的区块
     */
    public CompletableFuture<Void> saveAsync() {
        return storage.saveIncrementalAsync();
    }
}
