/*
 * Checks that a sneaking player with an empty main hand captures a living non-player entity into
 * the held item when the entity-interact event is posted on the NeoForge bus. The test first shows
 * that a player target, and a held stick, both leave the event uncancelled. It then targets a
 * dragon part and expects the handler to cancel the event with SUCCESS and remove the dragon from
 * the level. The dragon's id, width and health must end up in the carried-entity component of the
 * main-hand item.
 */
package cn.fenrino.mafishaimod.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrino.mafishaimod.component.CarriedEntityData;
import cn.fenrino.mafishaimod.component.ModDataComponents;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ExampleHost;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CarriedEntityPickUpTest {

    private static PlayerInteractEvent.EntityInteract interact(ServerPlayer player, Entity target) {
        // Posts the event and returns that same event object, so the caller reads its cancellation
        // state after every listener has run.
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, target));
    }

    @Test
    void sneakingWithAnEmptyHandPicksUpALivingNonPlayer(@TempDir Path dir) {
        ExampleHost host = ExampleHost.get().startServer(dir);
        EnderDragon dragon = EntityType.ENDER_DRAGON.create(host.level, EntitySpawnReason.LOAD);
        dragon.setHealth(150.0F);
        host.level.addFreshEntity(dragon);
        // Sneaking stays on for every interaction below, so the target and the main-hand item are
        // the only things that change between cases.
        host.player.setShiftKeyDown(true);

        // A player target, or a full main hand, changes nothing.
        assertFalse(interact(host.player, new ServerPlayer(host.level, "Other")).isCanceled());
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        assertFalse(interact(host.player, dragon).isCanceled());

        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The target is the dragon's first sub-entity, not the dragon itself. The dragon's removal
        // below therefore shows that interacting with a part captures the whole parent.
        PlayerInteractEvent.EntityInteract event = interact(host.player, dragon.getSubEntities()[0]);

        assertEquals(InteractionResult.SUCCESS, event.getCancellationResult());
        assertTrue(event.isCanceled());
        assertFalse(host.level.getAllEntities().contains(dragon));
        CarriedEntityData data = host.player.getMainHandItem().get(ModDataComponents.CARRIED_ENTITY.get());
        assertEquals("minecraft:ender_dragon", data.entityNbt().getStringOr("id", ""));
        // Width 16 and max health 200 come from the dragon's type, while current health 150 is the
        // value set above. This shows that damage taken before pickup is carried over.
        assertEquals(16.0F, data.entityWidth());
        assertEquals(150.0F, data.currentHealth());
        assertEquals(200.0F, data.maxHealth());
    }
}
