/*
 * Maps the item that triggers a domain to a TerrainPreset, and resolves stored preset names back
 * to presets. Eight shared presets are built once as static constants, all with the same radius
 * and depth. getPresetForItem tests a stack against item tags, then item classes, then block
 * items, and falls back to DEFAULT_VOID. A block item not excluded by needsSupportBelow gets a new
 * preset built on the spot, with that block as both surface and subsurface. getPresetForItemOrName
 * prefers the item and only uses getPresetByName when no usable item is given.
 */
package cn.fenrino.mafishaimod.util.enchantment.ubw;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.block.BaseCoralPlantBlock;
import net.minecraft.world.level.block.BasePressurePlateBlock;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.BaseTorchBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.VegetationBlock;

/**
 * UBW 地形预设注册表
 * 实现武器类型匹配规则，定义每种武器对应的地形配置
 *
 * 匹配规则优先级：
 * 1. 空物品 → Void Domain（虚空领域）
 * 2. 剑类 → Unlimited Blade Works（无限剑制）
 * 3. 斧类 → Forest Domain（森林领域）
 * 4. 镐类 → Mine World（矿洞世界）
 * 5. 锄类 → Harvest Land（收获大地）
 * 6. 铲类 → Desert Storm（沙漠风暴）
 * 7. 弓类/弩类 → Arrow Battlefield（箭雨战场）
 * 8. 三叉戟 → Ocean Domain（海域领域）
 * 9. 方块物品 → 对应材质的领域
 * 10. 其他 → Void Domain（虚空领域）
 */
public class UBWPresetRegistry {

    // ========== 默认参数 ==========

    /** 领域半径（格） */
    private static final int DEFAULT_RADIUS = 80;

    /** 地形深度（层） */
    private static final int DEFAULT_DEPTH = 3;

    // ========== 预设场景 ==========

    /**
     * 无限剑制 (Unlimited Blade Works) - 沙漠风格
     * 适用武器：所有剑类（WoodenSword, StoneSword, IronSword,
     *           GoldenSword, DiamondSword, NetheriteSword）
     */
    public static final TerrainPreset UNLIMITED_BLADE_WORKS = TerrainPreset.builder("unlimited_blade_works")
            .biome("minecraft:desert")
            .surfaceBlock(Blocks.RED_SAND)
            .subsurfaceBlock(Blocks.RED_SANDSTONE)
            .dayTime(12500)
            .radius(DEFAULT_RADIUS)
            .depth(DEFAULT_DEPTH)
            .fogColor(0xD4A574)  // 暖黄色沙漠雾
            .fogStart(60f)
            .fogEnd(140f)
            .build();

    /**
     * 森林领域 - 暗森林风格（砍树领域）
     * 适用武器：所有斧类（WoodenAxe, StoneAxe, IronAxe,
     *           GoldenAxe, DiamondAxe, NetheriteAxe）
     */
    public static final TerrainPreset FOREST_DOMAIN = TerrainPreset.builder("forest_domain")
            .biome("minecraft:dark_forest")
            .surfaceBlock(Blocks.PODZOL)
            .subsurfaceBlock(Blocks.DIRT)
            .dayTime(6000)
            .radius(DEFAULT_RADIUS)
            .depth(DEFAULT_DEPTH)
            .fogColor(0x4A7043)  // 暗绿色森林雾
            .fogStart(40f)
            .fogEnd(120f)
            .build();

    /**
     * 矿洞世界 - 暗矿洞风格（采矿领域）
     * 适用武器：所有镐类（WoodenPickaxe, StonePickaxe, IronPickaxe,
     *           GoldenPickaxe, DiamondPickaxe, NetheritePickaxe）
     */
    public static final TerrainPreset MINE_WORLD = TerrainPreset.builder("mine_world")
            .biome("minecraft:dripstone_caves")
            .surfaceBlock(Blocks.DEEPSLATE)
            .subsurfaceBlock(Blocks.COBBLED_DEEPSLATE)
            .dayTime(6000)
            .radius(DEFAULT_RADIUS)
            .depth(DEFAULT_DEPTH)
            .fogColor(0x2A2A35)  // 暗灰蓝色矿洞雾
            .fogStart(30f)
            .fogEnd(100f)
            .build();

    /**
     * 收获大地 - 平原风格（收割领域）
     * 适用武器：所有锄类（WoodenHoe, StoneHoe, IronHoe,
     *           GoldenHoe, DiamondHoe, NetheriteHoe）
     */
    public static final TerrainPreset HARVEST_LAND = TerrainPreset.builder("harvest_land")
            .biome("minecraft:plains")
            .surfaceBlock(Blocks.FARMLAND)
            .subsurfaceBlock(Blocks.DIRT)
            .dayTime(6000)
            .radius(DEFAULT_RADIUS)
            .depth(DEFAULT_DEPTH)
            .fogColor(0xE8D5A3)  // 浅黄色平原雾
            .fogStart(80f)
            .fogEnd(150f)
            .build();

    /**
     * 沙漠风暴 - 沙漠风格（挖掘领域）
     * 适用武器：所有铲类（WoodenShovel, StoneShovel, IronShovel,
     *           GoldenShovel, DiamondShovel, NetheriteShovel）
     */
    public static final TerrainPreset DESERT_STORM = TerrainPreset.builder("desert_storm")
            .biome("minecraft:desert")
            .surfaceBlock(Blocks.SAND)
            .subsurfaceBlock(Blocks.SANDSTONE)
            .dayTime(6000)
            .radius(DEFAULT_RADIUS)
            .depth(DEFAULT_DEPTH)
            .fogColor(0xC9B896)  // 沙黄色沙尘雾
            .fogStart(50f)
            .fogEnd(130f)
            .build();

    /**
     * 箭雨战场 - 恶地风格（弓弩领域）
     * 适用武器：弓类、弩类（Bow, Crossbow）
     */
    public static final TerrainPreset ARROW_BATTLEFIELD = TerrainPreset.builder("arrow_battlefield")
            .biome("minecraft:badlands")
            .surfaceBlock(Blocks.RED_TERRACOTTA)
            .subsurfaceBlock(Blocks.TERRACOTTA)
            .dayTime(13000)
            .radius(DEFAULT_RADIUS)
            .depth(DEFAULT_DEPTH)
            .fogColor(0xB5634A)  // 橙褐色恶地雾
            .fogStart(50f)
            .fogEnd(130f)
            .build();

    /**
     * 海域领域 - 深海风格（三叉戟领域）
     * 适用武器：三叉戟（Trident）
     */
    public static final TerrainPreset OCEAN_DOMAIN = TerrainPreset.builder("ocean_domain")
            .biome("minecraft:deep_ocean")
            .surfaceBlock(Blocks.PRISMARINE)
            .subsurfaceBlock(Blocks.DARK_PRISMARINE)
            .dayTime(1000)
            .radius(DEFAULT_RADIUS)
            .depth(DEFAULT_DEPTH)
            .fogColor(0x1A4D5C)  // 深蓝绿色海洋雾
            .fogStart(35f)
            .fogEnd(100f)
            .build();

    /**
     * 虚空领域 - 末地风格（默认预设）
     * 适用物品：空物品、无法匹配的武器
     */
    public static final TerrainPreset DEFAULT_VOID = TerrainPreset.builder("void_domain")
            .biome("minecraft:the_end")
            .surfaceBlock(Blocks.OBSIDIAN)
            .subsurfaceBlock(Blocks.END_STONE)
            .dayTime(6000)
            .radius(DEFAULT_RADIUS)
            .depth(DEFAULT_DEPTH)
            .fogColor(0x1A0A2E)  // 深紫色虚空雾
            .fogStart(30f)
            .fogEnd(90f)
            .build();

    /**
     * 根据触发物品获取地形预设
     *
     * @param stack 触发物品（可以是空物品）
     * @return 匹配的地形预设
     */
    public static TerrainPreset getPresetForItem(ItemStack stack) {
        // 空物品 → 虚空领域
        if (stack.isEmpty()) {
            // Checked first, so an empty stack never reaches the tag or class tests and always
            // yields the shared void preset.
            return DEFAULT_VOID;
        }

        // 剑类 → 无限剑制
        if (stack.is(ItemTags.SWORDS)) {
            // The tag checks run in this order and the first match wins, so an item carrying both
            // the sword and the axe tag gets UNLIMITED_BLADE_WORKS.
            return UNLIMITED_BLADE_WORKS;
        }

        // 斧类 → 森林领域
        if (stack.is(ItemTags.AXES)) {
            return FOREST_DOMAIN;
        }

        // 镐类 → 矿洞世界
        if (stack.is(ItemTags.PICKAXES)) {
            return MINE_WORLD;
        }

        // 锄类 → 收获大地
        if (stack.is(ItemTags.HOES)) {
            return HARVEST_LAND;
        }

        // 铲类 → 沙漠风暴
        if (stack.is(ItemTags.SHOVELS)) {
            // This is the last tag check; anything outside the five tool tags goes on to the
            // class-based tests below.
            return DESERT_STORM;
        }

        // 弓类/弩类 → 箭雨战场
        Item item = stack.getItem();
        // Bows and crossbows are matched by class, not by tag, so subclasses of BowItem or
        // CrossbowItem also map here.
        if (item instanceof BowItem || item instanceof CrossbowItem) {
            return ARROW_BATTLEFIELD;
        }

        // 三叉戟 → 海域领域
        if (item instanceof TridentItem) {
            // Reached only when none of the five tool tags matched and the item is neither a bow
            // nor a crossbow.
            return OCEAN_DOMAIN;
        }

        // 方块物品 → 根据方块材质类型选择对应预设
        if (item instanceof BlockItem blockItem) {
            // Only the block the item places is looked at; the stack's count and components play
            // no part in the choice.
            Block block = blockItem.getBlock();

            // 植物类方块和需要支撑的方块 → 虚空领域
            if (needsSupportBelow(block)) {
                // Any block matched by needsSupportBelow falls back to the shared void preset
                // instead of getting a preset of its own.
                return DEFAULT_VOID;
            }

            // 普通方块 → 单材质地形
            String blockName = BuiltInRegistries.BLOCK.getKey(block).getPath();
            // A fresh preset is built on every call and named from the block's registry path, so
            // the stone block's path "stone" gives "block_stone". That name has no case in
            // getPresetByName, so resolving it by name alone yields DEFAULT_VOID.
            return TerrainPreset.builder("block_" + blockName)
                    .biome("minecraft:plains")
                    .surfaceBlock(block)
                    .subsurfaceBlock(block)
                    .dayTime(6000)
                    .radius(DEFAULT_RADIUS)
                    .depth(DEFAULT_DEPTH)
                    .fogColor(0xC0C0C0)  // 银灰色默认雾
                    .fogStart(60f)
                    .fogEnd(140f)
                    .build();
        }

        // 其他所有物品 → 虚空领域
        return DEFAULT_VOID;
    }

    /**
     * 根据武器和预设名称获取地形预设
     * 优先使用武器匹配，其次使用预设名称
     *
     * @param bladeItem 武器物品（可能为空）
     * @param presetName 预设名称
     * @return 匹配的地形预设
     */
    public static TerrainPreset getPresetForItemOrName(ItemStack bladeItem, String presetName) {
        // 优先根据武器匹配
        if (bladeItem != null && !bladeItem.isEmpty()) {
            // A non-empty item always decides the preset, even when it resolves to DEFAULT_VOID,
            // and presetName is ignored in that case. A null or empty item falls through to the
            // name lookup.
            return getPresetForItem(bladeItem);
        }
        // 否则使用预设名称
        return getPresetByName(presetName);
    }

    /**
     * 根据预设名称获取预设
     *
     * @param name 预设名称
     * @return 匹配的预设，未找到返回 DEFAULT_VOID
     */
    public static TerrainPreset getPresetByName(String name) {
        // Names must match exactly, case included. "void_domain" and any unknown name reach the
        // default branch and return DEFAULT_VOID. As with any switch on a String, a null name
        // throws NullPointerException.
        return switch (name) {
            case "unlimited_blade_works" -> UNLIMITED_BLADE_WORKS;
            case "forest_domain" -> FOREST_DOMAIN;
            case "mine_world" -> MINE_WORLD;
            case "harvest_land" -> HARVEST_LAND;
            case "desert_storm" -> DESERT_STORM;
            case "arrow_battlefield" -> ARROW_BATTLEFIELD;
            case "ocean_domain" -> OCEAN_DOMAIN;
            default -> DEFAULT_VOID;
        };
    }

    /**
     * 判断方块是否需要依附支撑方块
     * @param block 方块
     * @return 如果方块需要依附固体方块才能存在则返回 true
     */
    private static boolean needsSupportBelow(Block block) {
        // True when the block is an instance of any of the nine listed classes, subclasses
        // included. Every other block, such as a full solid block, yields false.
        return block instanceof VegetationBlock           // 花、蘑菇等植物
            || block instanceof BaseTorchBlock            // 火把
            || block instanceof RedStoneWireBlock         // 红石线
            || block instanceof BaseRailBlock             // 铁轨
            || block instanceof BasePressurePlateBlock    // 压力板
            || block instanceof ButtonBlock               // 按钮
            || block instanceof CarpetBlock               // 地毯
            || block instanceof SnowLayerBlock            // 雪层
            || block instanceof BaseCoralPlantBlock;      // 珊瑚
    }
}
