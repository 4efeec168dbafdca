package cn.fenrino.mafishaimod.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.fenrino.mafishaimod.block.ModBlocks;
import cn.fenrino.mafishaimod.item.ModItems;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnchantmentTableMenuTest {

    @TempDir
    Path dir;

    @BeforeAll
    static void registerMenuAndMafish() {
        // The menu type, the Mafish and the table's block item need their registries filled.
        IEventBus bus = BusBuilder.builder().build();
        ModBlocks.register(bus);
        ModItems.register(bus);
        ModMenuTypes.register(bus);
        bus.post(new RegisterEvent(Registries.BLOCK));
        bus.post(new RegisterEvent(Registries.ITEM));
        bus.post(new RegisterEvent(Registries.MENU));
    }

    private static Holder<Enchantment> loyalty() {
        // Loyalty's maximum level is 3.
        return RegistryAccess.STANDIN.lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace("loyalty")));
    }

    private EnchantmentTableMenu openOn(SimpleContainer table, boolean creative) {
        ServerPlayer player = new ServerPlayer(new MinecraftServer(dir.resolve("world")).overworld(), "tester");
        player.getAbilities().instabuild = creative;
        return new EnchantmentTableMenu(1, player.getInventory(), table);
    }

    @Test
    void editsSurviveCreateResultUntilTheInputChanges() {
        SimpleContainer table = new SimpleContainer(3);
        table.setItem(0, new ItemStack(Items.IRON_SWORD));
        table.setItem(1, new ItemStack(ModItems.MAFISH.get()));
        EnchantmentTableMenu menu = openOn(table, false);
        Holder<Enchantment> loyalty = loyalty();

        menu.addEnchantment(loyalty, 1);
        menu.createResult();
        menu.setEnchantmentLevel(loyalty, 2);
        menu.createResult();

        assertEquals(Map.of(loyalty, 2), menu.getTempEnchantments());
        assertEquals(2, EnchantmentHelper.getEnchantmentsForCrafting(table.getItem(2)).getLevel(loyalty));

        menu.getSlot(0).set(new ItemStack(Items.STICK));
        assertEquals(Map.of(), menu.getTempEnchantments());
    }

    @Test
    void levelsStayWithinOneAndTheMaximum() {
        SimpleContainer table = new SimpleContainer(3);
        table.setItem(0, new ItemStack(Items.IRON_SWORD));
        Holder<Enchantment> loyalty = loyalty();

        EnchantmentTableMenu survival = openOn(table, false);
        survival.addEnchantment(loyalty, 0);
        assertEquals(1, survival.getTempEnchantments().get(loyalty));
        survival.setEnchantmentLevel(loyalty, 99);
        assertEquals(3, survival.getTempEnchantments().get(loyalty));

        EnchantmentTableMenu creative = openOn(table, true);
        creative.addEnchantment(loyalty, 200);
        assertEquals(200, creative.getTempEnchantments().get(loyalty));
        creative.setEnchantmentLevel(loyalty, 999);
        assertEquals(255, creative.getTempEnchantments().get(loyalty));
    }
}
