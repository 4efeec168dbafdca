/*
 * Declares the mod's three items on a deferred item register in the mafishaimod namespace. Each
 * builder gets its properties from itemProps, which sets the item's registry key from the same
 * path string used to register it. register must be given the mod event bus before any
 * DeferredItem can be resolved.
 */
package cn.fenrino.mafishaimod.item;

import cn.fenrino.mafishaimod.block.ModBlocks;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.TooltipDisplay;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("mafishaimod");

    /**
     * This item is fire-resistant, can be worn in the head slot, and carries two translated
     * dark-gray lore lines. The tooltip-display component marks LORE as not hidden, so those lines
     * are shown.
     */
    public static final DeferredItem<Item> MAFISH =
            ITEMS.register("mafish", () -> new MafishItem(
                    itemProps("mafish")
                            .fireResistant()
                            .equippable(EquipmentSlot.HEAD)
                            .component(DataComponents.LORE, new ItemLore(List.of(
                                    Component.translatable("tooltip.mafishaimod.mafish.line1")
                                            .withStyle(ChatFormatting.DARK_GRAY),
                                    Component.translatable("tooltip.mafishaimod.mafish.line2")
                                            .withStyle(ChatFormatting.DARK_GRAY)
                            )))
                            .component(
                                    DataComponents.TOOLTIP_DISPLAY,
                                    TooltipDisplay.DEFAULT.withHidden(DataComponents.LORE, false)
                            )
            ));

    /**
     * Looking up the block inside the supplier delays the call to
     * ModBlocks.ENCHANTMENT_TABLE.get() until item registration runs.
     */
    public static final DeferredItem<Item> ENCHANTMENT_TABLE =
            ITEMS.register("enchantment_table", () -> new BlockItem(ModBlocks.ENCHANTMENT_TABLE.get(), itemProps("enchantment_table")));

    public static final DeferredItem<Item> CARRIED_ENTITY =
            ITEMS.register("carried_entity", () -> new CarriedEntityItem(itemProps("carried_entity")));

    /**
     * The name passed here must match the register path. itemProps("mafish") gives the key
     * mafishaimod:mafish, which is the same id the entry is registered under.
     */
    public static Item.Properties itemProps(String name) {
        return new Item.Properties().setId(ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("mafishaimod", name)));
    }

    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
