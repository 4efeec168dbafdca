/*
 * Checks that the enchantment-modify and rename packets reshape the result of an open enchantment
 * table on a running test server. openTable puts the item to change in slot 0, the tests put a
 * mafish in slot 1, and slot 2 holds the result that the packets build. Each assertion reads the
 * menu straight after sendToServer returns, so the test relies on the host handling a packet
 * before that call comes back.
 */
package cn.fenrino.mafishaimod.network.packet;

import static cn.fenrino.mafishaimod.network.packet.EnchantmentModifyC2SPacket.Operation.ADD;
import static cn.fenrino.mafishaimod.network.packet.EnchantmentModifyC2SPacket.Operation.REMOVE;
import static cn.fenrino.mafishaimod.network.packet.EnchantmentModifyC2SPacket.Operation.SET_LEVEL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrino.mafishaimod.block.ModEnchantmentTableBlockTest;
import cn.fenrino.mafishaimod.gui.EnchantmentTableMenu;
import cn.fenrino.mafishaimod.item.ModItems;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.neoforged.fml.ExampleHost;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnchantmentTablePacketsTest {
    private static final Identifier LOYALTY = Identifier.withDefaultNamespace("loyalty");
    private static final Identifier THROWING = Identifier.fromNamespaceAndPath("mafishaimod", "throwing");

    @TempDir
    Path world;

    /**
     * Opens a table for the host's player through the block test's helper and places the input in
     * slot 0, the slot the packets edit.
     */
    private EnchantmentTableMenu openTable(ExampleHost host, ItemStack input) {
        EnchantmentTableMenu menu = ModEnchantmentTableBlockTest.openTable(host);
        menu.getSlot(0).set(input);
        return menu;
    }

    private static void send(EnchantmentModifyC2SPacket.Operation operation, Identifier id, int level) {
        ClientPacketDistributor.sendToServer(new EnchantmentModifyC2SPacket(operation, id, level));
    }

    /**
     * Flattens a stack's enchantments into registered-name keys, such as "minecraft:loyalty"
     * mapped to 3, so that a plain Map can be compared with equals.
     */
    private static Map<String, Integer> enchantments(ItemStack stack) {
        Map<String, Integer> levels = new HashMap<>();
        EnchantmentHelper.getEnchantmentsForCrafting(stack).entrySet().forEach(e -> levels.put(e.getKey().getRegisteredName(), e.getIntValue()));
        return levels;
    }

    @Test
    void modifyPacketsBuildTheResultWithAMafishAndTakingItUsesTheInputUp() {
        ExampleHost host = ExampleHost.get().startServer(world);
        EnchantmentTableMenu menu = openTable(host, new ItemStack(Items.IRON_SWORD));
        // Slot 1 holds no mafish yet, so this add produces no result.
        send(ADD, LOYALTY, 1);
        assertTrue(menu.getSlot(2).getItem().isEmpty());

        menu.getSlot(1).set(new ItemStack(ModItems.MAFISH.get()));
        // With the mafish in place the edits build up. Throwing is added and then removed, loyalty
        // ends at level 3, and the unknown id changes nothing, which leaves the single entry
        // checked below.
        send(ADD, THROWING, 1);
        send(SET_LEVEL, LOYALTY, 3);
        send(REMOVE, THROWING, 0);
        send(ADD, Identifier.withDefaultNamespace("no_such_enchantment"), 1);
        ItemStack result = menu.getSlot(2).getItem();
        assertTrue(result.is(Items.IRON_SWORD));
        assertEquals(Map.of("minecraft:loyalty", 3), enchantments(result));

        // Shift-taking the result uses up the input in slot 0. The sword must land in one of the
        // 36 main inventory slots, 0 to 35, as an exact stack match.
        ItemStack taken = menu.quickMoveStack(host.player, 2);
        assertTrue(menu.getSlot(0).getItem().isEmpty());
        assertTrue(IntStream.range(0, 36).anyMatch(i -> ItemStack.matches(taken, host.player.getInventory().getItem(i))));
    }

    @Test
    void renamePacketNamesTheResultAndABlankNameLeavesItUnnamed() {
        ExampleHost host = ExampleHost.get().startServer(world);
        ItemStack named = new ItemStack(Items.IRON_SWORD);
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Old"));
        EnchantmentTableMenu menu = openTable(host, named);
        menu.getSlot(1).set(new ItemStack(ModItems.MAFISH.get()));

        // The input already carries the custom name "Old", and the result shows the packet's name
        // instead.
        ClientPacketDistributor.sendToServer(new ItemRenameC2SPacket("Blade"));
        assertEquals("Blade", menu.getSlot(2).getItem().getHoverName().getString());
        // A whitespace-only name counts as blank and removes the custom name from the result
        // rather than falling back to "Old".
        ClientPacketDistributor.sendToServer(new ItemRenameC2SPacket("  "));
        assertFalse(menu.getSlot(2).getItem().has(DataComponents.CUSTOM_NAME));
    }
}
