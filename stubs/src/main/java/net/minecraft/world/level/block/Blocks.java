// Stand-in for Minecraft's Blocks (the game is not available here): only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The vanilla blocks this mod names, each registered under its id. */
public class Blocks {
    public static final Block AIR = register("air", 0.0F);
    public static final Block BEDROCK = register("bedrock", -1.0F);
    public static final Block GRASS_BLOCK = register("grass_block", 0.6F);
    public static final Block DIRT = register("dirt", 0.5F);
    public static final Block COARSE_DIRT = register("coarse_dirt", 0.5F);
    public static final Block ROOTED_DIRT = register("rooted_dirt", 0.5F);
    public static final Block PODZOL = register("podzol", 0.5F);
    public static final Block MYCELIUM = register("mycelium", 0.6F);
    public static final Block DIRT_PATH = register("dirt_path", 0.65F);
    public static final Block FARMLAND = register("farmland", 0.6F);
    public static final Block SAND = register("sand", 0.5F);
    public static final Block SANDSTONE = register("sandstone", 0.8F);
    public static final Block RED_SAND = register("red_sand", 0.5F);
    public static final Block RED_SANDSTONE = register("red_sandstone", 0.8F);
    public static final Block TERRACOTTA = register("terracotta", 1.25F);
    public static final Block RED_TERRACOTTA = register("red_terracotta", 1.25F);
    public static final Block DEEPSLATE = register("deepslate", 3.0F);
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", 3.5F);
    public static final Block PRISMARINE = register("prismarine", 1.5F);
    public static final Block DARK_PRISMARINE = register("dark_prismarine", 1.5F);
    public static final Block OBSIDIAN = register("obsidian", 50.0F);
    public static final Block END_STONE = register("end_stone", 3.0F);

    /** Stand-in helper (Entity.isInWater): the one fluid; entities pass through it. */
    public static final Block WATER = register("water", 100.0F);

    private static Block register(String path, float destroyTime) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(path));
        // Each entry is a plain Block with explosion resistance 0, whereas the game gives water
        // its own class, LiquidBlock, and gives every block its own resistance.
        Block block = new Block(BlockBehaviour.Properties.of().strength(destroyTime, 0.0F));
        BuiltInRegistries.BLOCK.register(key, block);
        return block;
    }
}
