/*
 * Checks that booting the test host brings up the mod's content and wiring: each named registry
 * entry exists, the client side gives items, the table menu and the thrown item their extension,
 * screen and renderer, and client and server ticks advance the execute line counters. Each test
 * calls ExampleHost.get() first. The later two tests also start a server in a fresh temporary
 * world, so the host's level, player and tick methods can be used. Tick checks read the counter
 * before ticking and compare differences, so counts left by earlier tests don't matter.
 */
package cn.fenrino.mafishaimod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cn.fenrino.mafishaimod.client.ChargeItemClientExtension;
import cn.fenrino.mafishaimod.client.renderer.ExecuteLineClientManager;
import cn.fenrino.mafishaimod.client.renderer.ThrownEnchantedItemRenderer;
import cn.fenrino.mafishaimod.entity.ModEntityTypes;
import cn.fenrino.mafishaimod.entity.ThrownEnchantedItem;
import cn.fenrino.mafishaimod.gui.ModMenuTypes;
import cn.fenrino.mafishaimod.util.enchantment.executeline.ExecuteLineManager;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.neoforged.fml.ExampleHost;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

class MafishAIModBootTest {
    /**
     * JUnit gives each test a new empty directory, used as the world folder passed to startServer.
     */
    @TempDir
    Path world;

    @Test
    void startRegistersTheModsContent() {
        // Called only for its side effect of booting the mod; the registry lookups below depend on
        // that boot having run.
        ExampleHost.get();
        assertRegistered(BuiltInRegistries.ENTITY_TYPE, "thrown_enchanted_item");
        assertRegistered(BuiltInRegistries.BLOCK, "enchantment_table");
        assertRegistered(BuiltInRegistries.BLOCK_ENTITY_TYPE, "enchantment_table");
        assertRegistered(BuiltInRegistries.ITEM, "enchantment_table");
        assertRegistered(BuiltInRegistries.MENU, "enchantment_table");
        assertRegistered(BuiltInRegistries.DATA_COMPONENT_TYPE, "carried_entity");
        assertRegistered(BuiltInRegistries.ITEM, "carried_entity");
        assertRegistered(BuiltInRegistries.ITEM, "mafish");
        assertRegistered(BuiltInRegistries.CREATIVE_MODE_TAB, "mafishai_tab");
    }

    @Test
    void clientStartJoinsExtensionsScreenRendererAndClientTick() {
        ExampleHost host = ExampleHost.get().startServer(world);
        // Every registered item, vanilla ones included, must map to a ChargeItemClientExtension,
        // not only the mod's own items.
        for (Item item : BuiltInRegistries.ITEM) {
            assertInstanceOf(ChargeItemClientExtension.class, RegisterClientExtensionsEvent.ITEM_EXTENSIONS.get(item));
        }
        assertTrue(host.menuScreens.containsKey(ModMenuTypes.ENCHANTMENT_TABLE.get()));
        ThrownEnchantedItem thrown = new ThrownEnchantedItem(ModEntityTypes.THROWN_ENCHANTED_ITEM.get(), host.level);
        assertInstanceOf(ThrownEnchantedItemRenderer.class, Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(thrown));

        // The client counter must rise by exactly one for a single client tick.
        long clientTick = ExecuteLineClientManager.getClientTick();
        host.tickClient();
        assertEquals(clientTick + 1, ExecuteLineClientManager.getClientTick());
    }

    @Test
    void serverTickRunsTheLevelManagersOncePerLevel() {
        ExampleHost host = ExampleHost.get().startServer(world);
        // With the one level the host starts, two server ticks must add exactly two to the server
        // counter.
        long tick = ExecuteLineManager.getCurrentTick();
        host.tickServer();
        host.tickServer();
        assertEquals(tick + 2, ExecuteLineManager.getCurrentTick());
        host.stopServer();
    }

    private static void assertRegistered(Registry<?> registry, String path) {
        // Every path is looked up in the MafishAIMod.MODID namespace; the failure message names
        // the registry key and the missing path.
        assertTrue(registry.containsKey(Identifier.fromNamespaceAndPath(MafishAIMod.MODID, path)), registry.key() + " lacks " + path);
    }
}
