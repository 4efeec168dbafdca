/*
 * Holds the fixed settings of one UBW field: its name, biome, surface and subsurface blocks, time
 * of day, radius and depth. A preset can only be made through Builder, whose setters each store
 * one value and return the builder so calls can be chained. build then copies every value into a
 * new preset whose fields are all final.
 */
package cn.fenrino.mafishaimod.util.enchantment.ubw;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

/**
 * UBW 地形预设（不可变）
 * 由 UBWPresetRegistry 通过 builder 创建，描述领域的生物群系、地表材质、时间和尺寸。
 */
public class TerrainPreset {

    private final String name;
    private final ResourceKey<Biome> biome;
    private final Block surfaceBlock;
    private final Block subsurfaceBlock;
    private final long dayTime;
    private final int radius;
    private final int depth;
    // 雾参数：每个预设都会设置，但目前没有代码读取它们。
    private final int fogColor;
    private final float fogStart;
    private final float fogEnd;

    /**
     * Copies the builder's current values once. Later setter calls on the same builder never reach
     * a preset that is already built.
     */
    private TerrainPreset(Builder builder) {
        this.name = builder.name;
        this.biome = builder.biome;
        this.surfaceBlock = builder.surfaceBlock;
        this.subsurfaceBlock = builder.subsurfaceBlock;
        this.dayTime = builder.dayTime;
        this.radius = builder.radius;
        this.depth = builder.depth;
        this.fogColor = builder.fogColor;
        this.fogStart = builder.fogStart;
        this.fogEnd = builder.fogEnd;
    }

    /**
     * 开始构建预设
     *
     * @param name 预设名称（保存为 preset_name，并由 getPresetByName 解析）
     */
    public static Builder builder(String name) {
        // Only the name is fixed here. Any value whose setter is never called keeps its Java
        // default: null for biome and blocks, 0 for time, radius and depth.
        return new Builder(name);
    }

    public String getName() { return name; }
    public ResourceKey<Biome> getBiome() { return biome; }
    public Block getSurfaceBlock() { return surfaceBlock; }
    public Block getSubsurfaceBlock() { return subsurfaceBlock; }
    /**
     * Kept as a long in ticks, as the setter passes it through unchanged.
     */
    public long getDayTime() { return dayTime; }
    public int getRadius() { return radius; }
    public int getDepth() { return depth; }

    /**
     * 预设构建器
     */
    public static class Builder {
        /**
         * Final, because it is given once when the builder is created and never changed by any
         * setter.
         */
        private final String name;
        private ResourceKey<Biome> biome;
        private Block surfaceBlock;
        private Block subsurfaceBlock;
        private long dayTime;
        private int radius;
        private int depth;
        private int fogColor;
        private float fogStart;
        private float fogEnd;

        private Builder(String name) {
            this.name = name;
        }

        /** 生物群系 id，例如 "minecraft:desert" */
        public Builder biome(String id) {
            // The key is built at once, so an id with characters an Identifier rejects fails here
            // rather than when the preset is used. An id without a namespace, such as "desert",
            // resolves under minecraft.
            this.biome = ResourceKey.create(Registries.BIOME, Identifier.parse(id));
            return this;
        }

        public Builder surfaceBlock(Block block) {
            this.surfaceBlock = block;
            return this;
        }

        public Builder subsurfaceBlock(Block block) {
            this.subsurfaceBlock = block;
            return this;
        }

        public Builder dayTime(long dayTime) {
            this.dayTime = dayTime;
            return this;
        }

        public Builder radius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder depth(int depth) {
            this.depth = depth;
            return this;
        }

        /** 雾颜色 0xRRGGBB */
        public Builder fogColor(int fogColor) {
            this.fogColor = fogColor;
            return this;
        }

        public Builder fogStart(float fogStart) {
            this.fogStart = fogStart;
            return this;
        }

        public Builder fogEnd(float fogEnd) {
            this.fogEnd = fogEnd;
            return this;
        }

        /**
         * Every call makes a separate preset from the builder's values at that moment. One builder
         * can therefore yield several presets that differ only in what was set between the calls.
         */
        public TerrainPreset build() {
            return new TerrainPreset(this);
        }
    }
}
