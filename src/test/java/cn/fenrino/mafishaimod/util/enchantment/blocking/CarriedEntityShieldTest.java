/*
 * Follows a carried ender dragon used as a Blocking shield, where the carried entity's health
 * lives in the item's CARRIED_ENTITY component and each blocked hit is taken from it. Hits go
 * through the shield-block event and consumeBlockingItem. Each hit plays a hurt or death sound and
 * updates the client animation state keyed by the component's uniqueId. When health reaches 0 the
 * use stops, and twenty ticks later the stack leaves the hand and a stick drops in the level.
 */
package cn.fenrino.mafishaimod.util.enchantment.blocking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrino.mafishaimod.client.renderer.CarriedEntityAnimationManager;
import cn.fenrino.mafishaimod.component.ModDataComponents;
import cn.fenrino.mafishaimod.enchantment.ModEnchantments;
import cn.fenrino.mafishaimod.item.CarriedEntityItem;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.fml.ExampleHost;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CarriedEntityShieldTest {

    @Test
    void blockedHitsWearTheCarriedEntityDownThenItDiesDropsItsLootAndLeavesTheHand(@TempDir Path dir) {
        ExampleHost host = ExampleHost.get().startServer(dir);
        // The dragon is only created and never added to the level. It serves solely as the source
        // of the item, which starts at the 10 health set next.
        EnderDragon dragon = EntityType.ENDER_DRAGON.create(host.level, EntitySpawnReason.LOAD);
        dragon.setHealth(10.0F);
        ItemStack stack = CarriedEntityItem.createFromEntity(dragon);
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        enchantments.set(host.level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(ModEnchantments.BLOCKING), 1);
        stack.set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
        host.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        UUID id = stack.get(ModDataComponents.CARRIED_ENTITY.get()).uniqueId();
        DamageSource source = host.level.damageSources().generic();

        // What the blocking mixins do: raise the item, then hand each blocked hit to consumeBlockingItem.
        assertTrue(BlockingEnchantmentHelper.hasBlockingEnchantment(stack, host.player));
        host.player.startUsingItem(InteractionHand.MAIN_HAND);
        // The shield-block event handler does the same for a blocked hit.
        assertEquals(0.0F, NeoForge.EVENT_BUS.post(new LivingShieldBlockEvent(host.player, source, 3.0F, true)).getShieldDamage());
        assertEquals(7.0F, stack.get(ModDataComponents.CARRIED_ENTITY.get()).currentHealth());
        // A further 4 damage takes the health to 3, with a hurt sound and a hurt time of 10 on the
        // animation.
        BlockingEnchantmentHelper.consumeBlockingItem(host.player.getUseItem(), host.player, host.level, host.player.getUsedItemHand(), 4.0F, source);

        assertEquals(3.0F, stack.get(ModDataComponents.CARRIED_ENTITY.get()).currentHealth());
        assertEquals(SoundEvents.GENERIC_HURT, host.level.playedSounds.get(host.level.playedSounds.size() - 1).sound());
        assertEquals(10, CarriedEntityAnimationManager.getAnimationState(id).hurtTime);

        // 7 damage against 3 health ends at 0 rather than -4. It plays the death sound, marks the
        // animation as dying and stops the player's use.
        BlockingEnchantmentHelper.consumeBlockingItem(host.player.getUseItem(), host.player, host.level, host.player.getUsedItemHand(), 7.0F, source);

        assertEquals(0.0F, stack.get(ModDataComponents.CARRIED_ENTITY.get()).currentHealth());
        assertEquals(SoundEvents.GENERIC_DEATH, host.level.playedSounds.get(host.level.playedSounds.size() - 1).sound());
        assertTrue(CarriedEntityAnimationManager.getAnimationState(id).isDying);
        assertFalse(host.player.isUsingItem());

        // Nineteen ticks after the death the same stack is still held, and the twentieth empties
        // the hand and leaves a stick item entity in the level.
        for (int i = 0; i < 19; i++) {
            host.tickServer();
        }
        assertSame(stack, host.player.getMainHandItem());
        host.tickServer();
        assertTrue(host.player.getMainHandItem().isEmpty());
        assertTrue(host.level.getAllEntities().stream()
                .anyMatch(e -> e instanceof ItemEntity item && item.getItem().is(Items.STICK)));
    }
}
