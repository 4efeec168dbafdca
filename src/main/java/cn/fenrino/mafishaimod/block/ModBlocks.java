/*
 * Holds the mod's block deferred register and its single block, the enchantment table; register
 * must be called from the mod constructor for the block to exist.
 */
package cn.fenrino.mafishaimod.block;

import cn.fenrino.mafishaimod.MafishAIMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks(MafishAIMod.MODID);

    /**
     * setId must name the same key as the register name "enchantment_table", because block
     * properties need their resource key before construction. Hardness is 5.0, blast resistance is
     * 1200.0, and requiresCorrectToolForDrops means breaking the block without a suitable tool
     * drops nothing.
     */
    public static final DeferredBlock<ModEnchantmentTableBlock> ENCHANTMENT_TABLE = BLOCKS.register(
            "enchantment_table",
            () -> new ModEnchantmentTableBlock(BlockBehaviour.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath(MafishAIMod.MODID, "enchantment_table")))
                    .mapColor(MapColor.COLOR_RED)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(5.0F, 1200.0F))
    );

    /**
     * 注册所有方块（由主类调用）
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
