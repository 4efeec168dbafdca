/*
 * Tests the temporary edit list of the enchantment table menu opened on an iron sword. Replacing
 * the input item must empty the list. Levels must be clamped between 1 and the enchantment's
 * maximum, or up to 255 when the player has instabuild.
 */
package cn.fenrino.mafishaimod.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.fml.ExampleHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnchantmentTableMenuTest {
    @TempDir
    Path dir;

    /**
     * Each test starts the server in its own temp dir and builds a menu with container id 1 over
     * the host player's inventory and a three-slot container.
     */
    private EnchantmentTableMenu open() {
        ExampleHost host = ExampleHost.get().startServer(dir);
        SimpleContainer table = new SimpleContainer(3);
        table.setItem(0, new ItemStack(Items.IRON_SWORD));
        return new EnchantmentTableMenu(1, host.player.getInventory(), table);
    }

    /**
     * Looks Loyalty up in the running host's registry, so repeated calls return the same entry and
     * map comparisons match.
     */
    private static Holder<Enchantment> loyalty() {
        // Loyalty's maximum level is 3.
        return ExampleHost.get().level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace("loyalty")));
    }

    @Test
    void aNewInputDropsTheEdits() {
        EnchantmentTableMenu menu = open();
        menu.addEnchantment(loyalty(), 1);
        assertEquals(Map.of(loyalty(), 1), menu.getTempEnchantments());

        // Only the input slot changes here, yet the edits are dropped, showing that a new input
        // resets the list.
        menu.getSlot(0).set(new ItemStack(Items.STICK));
        assertEquals(Map.of(), menu.getTempEnchantments());
    }

    @Test
    void levelsStayWithinOneAndTheMaximum() {
        EnchantmentTableMenu menu = open();
        // A requested level of 0 is raised to the minimum of 1.
        menu.addEnchantment(loyalty(), 0);
        assertEquals(1, menu.getTempEnchantments().get(loyalty()));
        // 99 is clamped down to Loyalty's maximum of 3.
        menu.setEnchantmentLevel(loyalty(), 99);
        assertEquals(3, menu.getTempEnchantments().get(loyalty()));

        // A player with infinite materials goes up to 255.
        ExampleHost.get().player.getAbilities().instabuild = true;
        // The menu was opened for this same host player, so instabuild lifts the cap, and 999 is
        // clamped to 255.
        menu.setEnchantmentLevel(loyalty(), 999);
        assertEquals(255, menu.getTempEnchantments().get(loyalty()));
    }
}
