/*
 * Builds the mod's creative tab on a started server and checks its icon and the exact ordered list
 * of display items. describe turns each stack into one string of item name, enchantments and lore
 * lines, so a single list comparison covers the item, the level and both tooltip lines of every
 * entry.
 */
package cn.fenrino.mafishaimod.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.fenrino.mafishaimod.item.ModItems;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.neoforged.fml.ExampleHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModTabsTest {
    @TempDir
    Path world;

    /**
     * Enchanted books get no item prefix, so a book reads like "minecraft:loyalty 3 | Thrown items
     * come back. | Arrows from bows and crossbows too.", while other items start with their item's
     * toString. Enchantments are appended without a separator, which reads clearly only when a
     * book holds one enchantment. Every listed item must carry lore.
     */
    private static String describe(ItemStack stack) {
        StringBuilder out = new StringBuilder(stack.getItem() == Items.ENCHANTED_BOOK ? "" : stack.getItem().toString());
        EnchantmentHelper.getEnchantmentsForCrafting(stack).entrySet().forEach(e -> out.append(e.getKey().getRegisteredName()).append(' ').append(e.getIntValue()));
        stack.get(DataComponents.LORE).lines().forEach(line -> out.append(" | ").append(line.getString()));
        return out.toString();
    }

    @Test
    void tabHoldsMafishTheTableAndAMaxLevelBookOfEachNamedEnchantmentWithTwoLines() {
        ExampleHost host = ExampleHost.get().startServer(world);
        CreativeModeTab tab = ModTabs.MAFISHAI_TAB.get();
        // Contents are built with the default feature flags, without operator permissions, and
        // with the level's registries for resolving enchantments.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, false, host.level.registryAccess()));

        assertEquals(ModItems.MAFISH.get(), tab.getIconItem().getItem());
        // List equality also fixes the order. Books carry each enchantment's maximum level, such
        // as 3 for loyalty and for redirect_projectile.
        assertEquals(List.of(
                ModItems.MAFISH.get() + " | Needed by the enchantment table. | It is not used up.",
                ModItems.ENCHANTMENT_TABLE.get() + " | Add, remove and set the level of any enchantment. | Also renames the item.",
                "mafishaimod:charge 1 | Hold use to charge weapons, tools and throwables. | Charged hits, sweeps, tilling and mining.",
                "mafishaimod:throwing 1 | Hold use and release to throw the item. | Pick it up again where it lands.",
                "mafishaimod:redirect_projectile 3 | Left click re-aims your thrown items. | Thrown items fly straight and slower.",
                "minecraft:channeling 1 | Calls lightning from arrows, throws and hits. | Also from shields, fishing hooks and armour.",
                "minecraft:multishot 1 | Throws extra copies. | In a spiral with Redirect.",
                "minecraft:loyalty 3 | Thrown items come back. | Arrows from bows and crossbows too.",
                "mafishaimod:blocking 1 | Any item blocks frontal damage. | A carried mob takes the hits.",
                "mafishaimod:unlimited_blade_works 1 | Hold use for two seconds to cast the field. | Cast again to restore the land.",
                "mafishaimod:execute_line 1 | Shows lines on what is near. | Slash along a line to execute the target."),
                tab.getDisplayItems().stream().map(ModTabsTest::describe).toList());
    }
}
