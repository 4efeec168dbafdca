/*
 * Exercises the thrown enchanted item on the server and through client-to-server packets. It
 * covers loyalty bringing the item back into the owner's inventory, a left click redirecting only
 * from the owner's client, the server ignoring redirect packets for entities the sender doesn't
 * own, the caster UUID set by the constructor, the redirect level cap of 127, and the foil glint
 * surviving save and load. thrown adds a gravity-free item moving along +Z, so its path is a
 * straight, predictable line. Enchanted stacks and blade swords come from helpers in other test
 * classes.
 */
package cn.fenrino.mafishaimod.entity;

import static cn.fenrino.mafishaimod.util.enchantment.throwing.ThrowingEnchantmentHelperTest.enchanted;
import static cn.fenrino.mafishaimod.util.enchantment.ubw.UBWTerrainManagerTest.ubwSword;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrino.mafishaimod.enchantment.ModEnchantments;
import cn.fenrino.mafishaimod.event.OnPlayerLeftClick;
import cn.fenrino.mafishaimod.network.packet.RedirectProjectileC2SPacket;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ExampleHost;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ThrownEnchantedItemTest {
    @TempDir
    Path dir;

    /** Thrown from the player's eyes along +Z at the given speed. */
    private static ThrownEnchantedItem thrown(ExampleHost host, ItemStack stack, double speed) {
        // This constructor makes the host player the owner, which the loyalty return and caster
        // UUID checks rely on.
        ThrownEnchantedItem item = new ThrownEnchantedItem(host.level, host.player, stack);
        item.setDeltaMovement(0, 0, speed);
        // Without gravity the item holds its line along +Z instead of dropping under the target
        // block.
        item.setNoGravity(true);
        host.level.addFreshEntity(item);
        return item;
    }

    @Test
    void aLoyalItemStuckInAWallFliesBackIntoItsOwnersInventory() {
        ExampleHost host = ExampleHost.get().startServer(dir);
        host.player.setPos(0.5, 64, 0.5);
        // The block sits eight blocks along +Z at y 65, across the straight line of an item thrown
        // from eye height of a player standing at y 64.
        host.level.setBlock(new BlockPos(0, 65, 8), Blocks.DEEPSLATE.defaultBlockState(), 3);
        ThrownEnchantedItem item = thrown(host, enchanted(Items.IRON_SWORD, 3, Enchantments.LOYALTY), 2.0);

        // The loop stops once the item is removed; 60 ticks bound it so a failure ends at the
        // assertions, not in a hang.
        for (int i = 0; i < 60 && !item.isRemoved(); i++) {
            host.tickServer();
        }

        assertTrue(item.isRemoved());
        // Slot 0 holding the iron sword shows the item went back into the owner's inventory.
        assertSame(Items.IRON_SWORD, host.player.getInventory().getItem(0).getItem());
    }

    /**
     * Entities are shared and their level is the server's, so the client's copy is built as the client builds it (client
     * level, the server copy's id). Its owner is set by hand, as the client level's shared map holds no local player.
     */
    @Test
    void aLeftClickReAimsTheOwnersRedirectItemWhereTheOwnerLooksAndTheServerCopyFollows() {
        ExampleHost host = ExampleHost.get().startServer(dir);
        host.player.setPos(0.5, 64, 0.5);
        host.localPlayer.setPos(0.5, 64, 0.5);
        host.localPlayer.setYRot(-90.0F); // looks along +X
        // A small speed that the checks below compare exactly, so any redirect shows up as a
        // change from (0, 0, 0.03).
        ThrownEnchantedItem server = thrown(host, enchanted(Items.IRON_SWORD, 3, ModEnchantments.REDIRECT_PROJECTILE), 0.03);
        ThrownEnchantedItem client = new ThrownEnchantedItem(ModEntityTypes.THROWN_ENCHANTED_ITEM.get(), host.clientLevel);
        // The shared id lets the redirect packet sent for the client copy refer to the server
        // copy.
        client.setId(server.getId());
        client.setPos(server.position());
        client.setDeltaMovement(server.getDeltaMovement());
        client.setRedirectLevel(server.getRedirectLevel());
        // An owner other than the local player, so this client must not redirect.
        client.setOwner(new ServerPlayer(host.level, "Thrower")); // first seen by a bystander's client
        // Drops any pending left click so the first client tick sees none.
        OnPlayerLeftClick.consumeClick();

        client.tick();
        assertEquals(new Vec3(0, 0, 0.03), server.getDeltaMovement());

        // Pressing and then releasing attack across two client ticks makes one click, but the
        // owner is still someone else, so the next tick changes nothing.
        Minecraft.getInstance().options.keyAttack.setDown(true);
        host.tickClient();
        Minecraft.getInstance().options.keyAttack.setDown(false);
        host.tickClient();
        client.tick();
        assertEquals(new Vec3(0, 0, 0.03), server.getDeltaMovement());
        // The click is still pending, and with the local player as owner this tick sends the
        // redirect.
        client.setOwner(host.localPlayer); // the owner's own client
        client.tick();

        // through the redirect packet: level 3 flies at 2.0 toward the point 15 blocks ahead of the eyes
        assertEquals(2.0, server.getDeltaMovement().x, 1e-3);
        // x near 2.0 with z near 0 means the velocity now points along the owner's +X view.
        assertEquals(0.0, server.getDeltaMovement().z, 0.01);
    }

    @Test
    void theRedirectPacketMovesOnlyTheSendersOwnItemsAndBlades() {
        ExampleHost host = ExampleHost.get().startServer(dir);
        // Every target belongs to this second player, while the packets go out from the host's
        // client.
        ServerPlayer other = new ServerPlayer(host.level, "Other");
        host.level.addFreshEntity(other);
        ThrownEnchantedItem othersItem = new ThrownEnchantedItem(host.level, other, enchanted(Items.IRON_SWORD, 3, ModEnchantments.REDIRECT_PROJECTILE));
        host.level.addFreshEntity(othersItem);
        ThrownEnchantedItem othersBlade = new ThrownEnchantedItem(host.level, 4.5, 1.5, 4.5, ubwSword());
        othersBlade.setUbwBlade(true);
        othersBlade.setOwner(other);
        host.level.addFreshEntity(othersBlade);

        // The packets target a player rather than a thrown item, another player's item, and
        // another player's blade, the last one asking for level 3.
        ClientPacketDistributor.sendToServer(new RedirectProjectileC2SPacket(other.getId(), new Vec3(0, 5, 0), 1));
        ClientPacketDistributor.sendToServer(new RedirectProjectileC2SPacket(othersItem.getId(), new Vec3(0, 5, 0), 1));
        ClientPacketDistributor.sendToServer(new RedirectProjectileC2SPacket(othersBlade.getId(), Vec3.ZERO, 3));
        // Each target must be unchanged: zero velocity, redirect level 0, and owner still the
        // other player.
        assertEquals(Vec3.ZERO, other.getDeltaMovement());
        assertEquals(Vec3.ZERO, othersItem.getDeltaMovement());
        assertTrue(othersBlade.getRedirectLevel() == 0 && othersBlade.getOwner() == other);
    }

    @Test
    void theOwnerSetWhileConstructingStaysTheCaster() {
        ExampleHost host = ExampleHost.get().startServer(dir);
        // Empty stack and zero speed; only the UUID set during construction is checked.
        assertEquals(host.player.getUUID(), thrown(host, ItemStack.EMPTY, 0).getUbwCasterUUID());
    }

    @Test
    void redirectLevelsAbove127StayOnAt127() {
        ExampleHost host = ExampleHost.get().startServer(dir);
        // An enchantment level of 200 must read back as 127, the cap.
        assertEquals(127, thrown(host, enchanted(Items.IRON_SWORD, 200, ModEnchantments.REDIRECT_PROJECTILE), 0).getRedirectLevel());
    }

    @Test
    void aLoadedThrownItemKeepsItsGlint() {
        ExampleHost host = ExampleHost.get().startServer(dir);
        ThrownEnchantedItem item = thrown(host, enchanted(Items.IRON_SWORD, 1, Enchantments.LOYALTY), 0);
        TagValueOutput saved = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, host.level.registryAccess());
        item.saveWithoutId(saved);
        // saveWithoutId leaves out the type id, so it is added by hand; loadEntityRecursive needs
        // it to choose the entity type.
        saved.putString("id", item.getEncodeId());

        // The lambda returns each loaded entity unchanged and does not add it to the level.
        ThrownEnchantedItem loaded = (ThrownEnchantedItem) EntityType.loadEntityRecursive(saved.buildResult(), host.level, EntitySpawnReason.LOAD, e -> e);

        // A foil result on the reloaded copy shows the enchanted stack came through the tag.
        assertTrue(loaded.isFoil());
    }
}
