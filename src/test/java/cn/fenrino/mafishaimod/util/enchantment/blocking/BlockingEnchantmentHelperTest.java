/*
 * Drives the Blocking enchantment helpers by hand, in the order the blocking mixins would, on a
 * server player holding a three-item stack enchanted with Blocking. The use starts, the block
 * becomes active only after a delay in ticks, and then a frontal hit is accepted and paid for with
 * one item. The attackers stand three blocks in front and three behind, so the frontal check
 * decides between the two hits.
 */
package cn.fenrino.mafishaimod.util.enchantment.blocking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrino.mafishaimod.enchantment.ModEnchantments;
import cn.fenrino.mafishaimod.util.enchantment.charge.ChargeEnchantmentHelper;
import cn.fenrino.mafishaimod.util.enchantment.throwing.ThrowingEnchantmentHelper;

import java.nio.file.Path;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.fml.ExampleHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlockingEnchantmentHelperTest {

    /** Mixins are not woven: the test calls what the blocking handlers call; the item lasts as woven BlockingItemMixin makes it. */
    @Test
    void aBlockingItemInUseBlocksFrontalHitsAfterFiveTicksAtTheCostOfOneItem(@TempDir Path dir) {
        ExampleHost host = ExampleHost.get().startServer(dir);
        ServerPlayer player = host.player;
        // Yaw 0 faces +Z, so the attacker at z 3 is in front and the one at z -3 is behind.
        player.setPos(0.5, 64, 0.5);
        player.setYRot(0.0F);
        ServerPlayer ahead = attacker(host, 3.0);
        ServerPlayer behind = attacker(host, -3.0);
        // A plain item is given the helper's use duration so that startUsingItem keeps it in use
        // across the ticks below. Its 3 items leave room for one to be consumed.
        ItemStack stack = new ItemStack(new Item(new Item.Properties()) {
            @Override
            public int getUseDuration(ItemStack s, LivingEntity entity) {
                return BlockingEnchantmentHelper.USE_DURATION;
            }
        }, 3);
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        enchantments.set(host.level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(ModEnchantments.BLOCKING), 1);
        stack.set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);

        // BlockingItemMixin.use: Blocking, and neither Charge nor Throwing, starts the use
        assertTrue(BlockingEnchantmentHelper.hasBlockingEnchantment(stack, player));
        assertFalse(ChargeEnchantmentHelper.hasChargeEnchantment(stack, player));
        assertFalse(ThrowingEnchantmentHelper.hasThrowingEnchantment(stack, player));
        player.startUsingItem(InteractionHand.MAIN_HAND);
        // After four ticks the delay has not passed, and the fifth tick crosses it, so the block
        // needs five ticks of use.
        for (int i = 0; i < 4; i++) {
            host.tickServer();
        }
        assertFalse(BlockingEnchantmentHelper.isBlockingDelayPassed(player.getUseItem(), player, player.getUseItemRemainingTicks()));
        host.tickServer();
        assertTrue(BlockingEnchantmentHelper.isBlockingDelayPassed(player.getUseItem(), player, player.getUseItemRemainingTicks()));

        // BlockingLivingEntityMixin.applyItemBlocking: only a hit from the front is blocked, and the block costs one item
        DamageSource fromAhead = host.level.damageSources().playerAttack(ahead);
        assertTrue(BlockingEnchantmentHelper.canBlockDamage(fromAhead, player));
        assertFalse(BlockingEnchantmentHelper.canBlockDamage(host.level.damageSources().playerAttack(behind), player));
        BlockingEnchantmentHelper.playBlockSound(host.level, player);
        // Blocking 4 damage from the front costs one item, taking the count from 3 to 2. The
        // player keeps using the stack because items remain.
        BlockingEnchantmentHelper.consumeBlockingItem(player.getUseItem(), player, host.level, player.getUsedItemHand(), 4.0F, fromAhead);

        // The last played sound is read so that earlier sounds in the test do not matter.
        assertEquals(SoundEvents.SHIELD_BLOCK, host.level.playedSounds.get(host.level.playedSounds.size() - 1).sound());
        // stack is the object placed in the hand, so its count shows what consumeBlockingItem
        // took.
        assertEquals(2, stack.getCount());
        assertTrue(player.isUsingItem());
    }

    private static ServerPlayer attacker(ExampleHost host, double z) {
        ServerPlayer attacker = new ServerPlayer(host.level, "attacker");
        attacker.setPos(0.5, 64, z);
        host.level.addFreshEntity(attacker);
        return attacker;
    }
}
