/*
 * Registers the enchantment table's block entity type and ties it only to
 * ModBlocks.ENCHANTMENT_TABLE, so this type is valid only on that block.
 */
package cn.fenrino.mafishaimod.block.entity;

import cn.fenrino.mafishaimod.MafishAIMod;
import cn.fenrino.mafishaimod.block.ModBlocks;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MafishAIMod.MODID);

    /**
     * The supplier calls ModBlocks.ENCHANTMENT_TABLE.get() only when the registry fires, after
     * blocks are registered. EnchantmentTableBlockEntity's constructor in turn reads this holder.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EnchantmentTableBlockEntity>> ENCHANTMENT_TABLE =
            BLOCK_ENTITIES.register("enchantment_table", () -> new BlockEntityType<>(
                    EnchantmentTableBlockEntity::new,
                    Set.<Block>of(ModBlocks.ENCHANTMENT_TABLE.get())
            ));

    /**
     * Called by the mod constructor; without this call the holder stays unbound, and constructing
     * an EnchantmentTableBlockEntity has no type to read.
     */
    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
