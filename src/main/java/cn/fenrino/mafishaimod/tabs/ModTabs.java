/*
 * Registers the mod's creative tab and fills it when the game asks for its contents. The Mafish
 * item and the enchantment table item come first, each with two grey lore lines added through
 * CreativeTabItemHelper. Enchanted books follow for a fixed list of mod and vanilla enchantments.
 * Each book is looked up in the enchantment registry supplied with the display parameters, set to
 * its max level and given its own lore. The deferred register must be attached to an event bus
 * through register before the tab holder resolves.
 */
package cn.fenrino.mafishaimod.tabs;

import cn.fenrino.mafishaimod.enchantment.ModEnchantments;
import cn.fenrino.mafishaimod.item.ModItems;
import cn.fenrino.mafishaimod.util.CreativeTabItemHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "mafishaimod");

    /**
     * The icon is a supplier, so ModItems.MAFISH is read only when the icon is built, not while
     * this field initialises; withTabsBefore(COMBAT) orders this tab after the combat tab.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAFISHAI_TAB = CREATIVE_TABS.register("mafishai_tab", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.mafishaimod.mafishai_tab"))
            .withTabsBefore(CreativeModeTabs.COMBAT)
            .icon(() -> ModItems.MAFISH.get().getDefaultInstance())
            .displayItems((itemDisplayParameters, output) -> {
                ItemStack mafishStack = CreativeTabItemHelper.createItemWithTooltip(
                        ModItems.MAFISH.get().getDefaultInstance(),
                        "tooltip.mafishaimod.tab.mafish.line1",
                        "tooltip.mafishaimod.tab.mafish.line2"
                );
                // Entries appear in the order they are accepted, so the Mafish stack leads the
                // tab, followed by the table and then the books.
                output.accept(mafishStack);

                ItemStack enchantmentTableStack = CreativeTabItemHelper.createItemWithTooltip(
                        ModItems.ENCHANTMENT_TABLE.get().getDefaultInstance(),
                        "tooltip.mafishaimod.tab.enchantment_table.line1",
                        "tooltip.mafishaimod.tab.enchantment_table.line2"
                );
                output.accept(enchantmentTableStack);

                // If the display parameters hold no enchantment registry lookup, no books are
                // added and the two items are the tab's only contents.
                itemDisplayParameters.holders().lookup(Registries.ENCHANTMENT).ifPresent(lookup -> {
                    addEnchantedBooks(output, lookup);
                });
            }).build());

    /**
     * The call order here is the order the books appear in the tab; mod keys from ModEnchantments
     * and vanilla keys from Enchantments go through the same path.
     */
    private static void addEnchantedBooks(CreativeModeTab.Output output, HolderGetter<Enchantment> lookup) {
        addEnchantedBook(output, lookup, ModEnchantments.CHARGE,
                "tooltip.mafishaimod.tab.book.charge.line1",
                "tooltip.mafishaimod.tab.book.charge.line2");

        addEnchantedBook(output, lookup, ModEnchantments.THROWING,
                "tooltip.mafishaimod.tab.book.throwing.line1",
                "tooltip.mafishaimod.tab.book.throwing.line2");

        addEnchantedBook(output, lookup, ModEnchantments.REDIRECT_PROJECTILE,
                "tooltip.mafishaimod.tab.book.redirect_projectile.line1",
                "tooltip.mafishaimod.tab.book.redirect_projectile.line2");

        addEnchantedBook(output, lookup, Enchantments.CHANNELING,
                "tooltip.mafishaimod.tab.book.channeling.line1",
                "tooltip.mafishaimod.tab.book.channeling.line2");

        addEnchantedBook(output, lookup, Enchantments.MULTISHOT,
                "tooltip.mafishaimod.tab.book.multishot.line1",
                "tooltip.mafishaimod.tab.book.multishot.line2");

        addEnchantedBook(output, lookup, Enchantments.LOYALTY,
                "tooltip.mafishaimod.tab.book.loyalty.line1",
                "tooltip.mafishaimod.tab.book.loyalty.line2");

        addEnchantedBook(output, lookup, ModEnchantments.BLOCKING,
                "tooltip.mafishaimod.tab.book.blocking.line1",
                "tooltip.mafishaimod.tab.book.blocking.line2");

        addEnchantedBook(output, lookup, ModEnchantments.UNLIMITED_BLADE_WORKS,
                "tooltip.mafishaimod.tab.book.unlimited_blade_works.line1",
                "tooltip.mafishaimod.tab.book.unlimited_blade_works.line2");

        addEnchantedBook(output, lookup, ModEnchantments.EXECUTE_LINE,
                "tooltip.mafishaimod.tab.book.execute_line.line1",
                "tooltip.mafishaimod.tab.book.execute_line.line2");
    }

    private static void addEnchantedBook(CreativeModeTab.Output output, HolderGetter<Enchantment> lookup,
                                         ResourceKey<Enchantment> enchantmentKey, String... tooltipKeys) {
        // A key that the lookup cannot find is skipped without error, so the remaining books still
        // appear.
        lookup.get(enchantmentKey).ifPresent(holder -> {
            // The book always carries the enchantment's highest level: a definition whose max
            // level is 3 yields a level-3 book.
            int level = holder.value().getMaxLevel();
            ItemStack book = EnchantmentHelper.createBook(new EnchantmentInstance(holder, level));

            List<Component> loreLines = new ArrayList<>();
            for (String key : tooltipKeys) {
                loreLines.add(Component.translatable(key).withStyle(ChatFormatting.DARK_GRAY));
            }
            // Lore is built the same way as in CreativeTabItemHelper, with one dark-grey
            // translatable line per key, in argument order.
            book.set(DataComponents.LORE, new ItemLore(loreLines));

            // Marks lore as not hidden in the tooltip display component, so the lore lines stay
            // shown on the book.
            book.set(DataComponents.TOOLTIP_DISPLAY, TooltipDisplay.DEFAULT.withHidden(DataComponents.LORE, false));

            // Books are listed both in this tab and in the search tab.
            output.accept(book, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        });
    }

    public static void register(IEventBus eventBus) {
        CREATIVE_TABS.register(eventBus);
    }
}
