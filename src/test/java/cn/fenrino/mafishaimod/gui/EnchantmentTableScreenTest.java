/*
 * Drives the enchantment table screen with renders, clicks, typed characters and key presses, then
 * reads the drawn texts and the packets recorded in PacketDistributor.DELIVERED. Without a mafish
 * in slot 1, the screen shows the need-mafish text and the plus button sends nothing. With a
 * mafish, each level change, removal, search pick and rename sends exactly one packet, checked in
 * order. After a server tick, the renamed result must reach the client menu.
 */
package cn.fenrino.mafishaimod.gui;

import static cn.fenrino.mafishaimod.network.packet.EnchantmentModifyC2SPacket.Operation.ADD;
import static cn.fenrino.mafishaimod.network.packet.EnchantmentModifyC2SPacket.Operation.REMOVE;
import static cn.fenrino.mafishaimod.network.packet.EnchantmentModifyC2SPacket.Operation.SET_LEVEL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrino.mafishaimod.block.ModEnchantmentTableBlockTest;
import cn.fenrino.mafishaimod.item.ModItems;
import cn.fenrino.mafishaimod.network.packet.EnchantmentModifyC2SPacket;
import cn.fenrino.mafishaimod.network.packet.ItemRenameC2SPacket;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.neoforged.fml.ExampleHost;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Vanilla names come from the test language file: loyalty 忠诚, multishot 多重射击, channeling "Channeling". */
class EnchantmentTableScreenTest {
    private static final Identifier LOYALTY = Identifier.withDefaultNamespace("loyalty");

    @TempDir
    Path world;

    private EnchantmentTableScreen screen;

    /** Texts drawn by one render at column x from row y down. */
    private List<String> texts(int x, int y) {
        // Renders with the mouse at (0, 0) and partial tick 0. A negative x accepts texts in any
        // column.
        GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance());
        screen.render(graphics, 0, 0, 0);
        return graphics.texts.stream().filter(t -> (x < 0 || t.x() == x) && t.y() >= y).map(GuiGraphics.Text::text).toList();
    }

    private void click(int x, int y) {
        // Button 0 is the left button; false reports a single click, not a double click.
        screen.mouseClicked(new MouseButtonEvent(x, y, 0), false);
    }

    private void type(String text) {
        // Each character is sent on its own, as typing would.
        text.chars().forEach(c -> screen.charTyped(new CharacterEvent(c, 0)));
    }

    private void key(int key) {
        screen.keyPressed(new KeyEvent(key, 0, 0));
    }

    @Test
    void screenListsSearchesAndSendsEditsOnlyWithAMafish() {
        ExampleHost host = ExampleHost.get().startServer(world);
        EnchantmentTableMenu menu = ModEnchantmentTableBlockTest.openTable(host);
        screen = assertInstanceOf(EnchantmentTableScreen.class, Minecraft.getInstance().screen);
        var registry = host.level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        // The book starts at Loyalty II, so minus gives 2 and the typed value gives 3 in the
        // packets below.
        ItemStack book = EnchantmentHelper.createBook(new EnchantmentInstance(registry.get(LOYALTY).orElseThrow(), 2));
        menu.getSlot(0).set(book);
        // Ticking the server and then the client carries the slot change to the client screen
        // before anything is drawn.
        host.tickServer();
        host.tickClient();

        // Image 176 x 166 at (x, y); left panel names at x - 95, buttons from y + 37; right panel rows at x + 186 from y + 45.
        int x = (screen.width - 176) / 2;
        int y = (screen.height - 166) / 2;
        assertTrue(texts(-1, 0).contains(Component.translatable("gui.mafishaimod.need_mafish").getString()));
        assertTrue(texts(x - 95, y).get(0).startsWith("忠诚"));
        assertEquals(List.of("Blocking", "Charge", "Execute Line"), texts(x + 186, y + 45).subList(0, 3));
        // Counts the packets delivered so far, so only the packets sent from here on are compared.
        int sent = PacketDistributor.DELIVERED.size();
        click(x - 42, y + 38);
        // Without a mafish, clicking plus is ignored and no packet goes out.
        assertEquals(sent, PacketDistributor.DELIVERED.size());

        menu.getSlot(1).set(new ItemStack(ModItems.MAFISH.get()));
        host.tickServer();
        host.tickClient();
        // With the mafish, plus on Loyalty II sends SET_LEVEL 3, minus sends SET_LEVEL 2, and the
        // typed 3 sent with Enter gives SET_LEVEL 3 again.
        click(x - 42, y + 38); // +
        click(x - 91, y + 38); // -
        click(x - 77, y + 38); // level box
        key(GLFW.GLFW_KEY_BACKSPACE);
        type("3");
        List<String> frame = texts(-1, 0); // the level box is drawn over the left panel
        assertTrue(frame.lastIndexOf("3") > frame.indexOf(Component.translatable("gui.mafishaimod.enchantment_table.current_enchantments").getString()));
        key(GLFW.GLFW_KEY_ENTER);
        // The x button sends REMOVE with level 0.
        click(x - 27, y + 38); // x
        click(x + 190, y + 28); // search box
        type("duochong");
        assertEquals(List.of("多重射击"), texts(x + 186, y + 45));
        "duochong".chars().forEach(c -> key(GLFW.GLFW_KEY_BACKSPACE));
        type("dcsj"); // initials
        assertEquals(List.of("多重射击"), texts(x + 186, y + 45));
        // The counter shows the match count over the total number of registered enchantments.
        assertTrue(texts(-1, 0).contains("1/" + registry.keySet().size()));
        click(x + 190, y + 45);
        // The first click on the multishot row only selects it; the second sends ADD at level 1.
        click(x + 190, y + 45); // second click adds
        click(x + 70, y + 28); // name box
        // The typed X is appended to the current name and sent as a single rename packet.
        type("X");

        Identifier multishot = Identifier.withDefaultNamespace("multishot");
        assertEquals(List.of(new EnchantmentModifyC2SPacket(SET_LEVEL, LOYALTY, 3), new EnchantmentModifyC2SPacket(SET_LEVEL, LOYALTY, 2),
                new EnchantmentModifyC2SPacket(SET_LEVEL, LOYALTY, 3), new EnchantmentModifyC2SPacket(REMOVE, LOYALTY, 0),
                new EnchantmentModifyC2SPacket(ADD, multishot, 1), new ItemRenameC2SPacket(book.getHoverName().getString() + "X")),
                PacketDistributor.DELIVERED.subList(sent, PacketDistributor.DELIVERED.size()));
        // One server tick sends the renamed result back, and the client's output slot 2 shows it.
        host.tickServer(); // the server's result reaches the client menu
        assertEquals(book.getHoverName().getString() + "X", host.localPlayer.containerMenu.getSlot(2).getItem().getHoverName().getString());
    }
}
