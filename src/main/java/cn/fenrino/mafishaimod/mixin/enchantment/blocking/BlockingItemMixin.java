/*
 * Lets items without the vanilla blocking component block like a shield when they carry the
 * blocking enchantment. The use hook starts using the item only when vanilla returned PASS and no
 * charge or throwing enchantment applies. The duration and animation hooks fill in values only
 * where vanilla gave none, so continued use then shows as blocking.
 */
package cn.fenrino.mafishaimod.mixin.enchantment.blocking;

import cn.fenrino.mafishaimod.util.enchantment.blocking.BlockingEnchantmentHelper;
import cn.fenrino.mafishaimod.util.enchantment.charge.ChargeEnchantmentHelper;
import cn.fenrino.mafishaimod.util.enchantment.throwing.ThrowingEnchantmentHelper;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to add custom blocking enchantment support.
 *
 * Handles:
 * - Enabling blocking animation for items with our blocking enchantment
 * - Setting appropriate use duration (72000 ticks)
 * - Setting appropriate use animation (BLOCK)
 */
@Mixin(value = Item.class, priority = 900)
public class BlockingItemMixin {

    @Inject(
            method = "use",
            at = @At("RETURN"),
            cancellable = true
    )
    private void mafishaimod$injectBlockingUse(
            Level level,
            Player player,
            InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> cir
    ) {

        // Only a vanilla PASS result is taken over, so items with their own use action keep it.
        if (cir.getReturnValue() != InteractionResult.PASS) return;

        ItemStack stack = player.getItemInHand(hand);

        // Stacks with BLOCKS_ATTACKS already block through vanilla and are left alone.
        if (stack.has(DataComponents.BLOCKS_ATTACKS)) return;

        // Charge and throwing take precedence: a stack with either of those and blocking does not
        // start blocking here.
        if (ChargeEnchantmentHelper.hasChargeEnchantment(stack, player)) return;
        if (ThrowingEnchantmentHelper.hasThrowingEnchantment(stack, player)) return;

        if (BlockingEnchantmentHelper.hasBlockingEnchantment(stack, player)) {
            // Starting the use here relies on the getUseDuration hook below to give a nonzero
            // duration; CONSUME reports the click as handled.
            player.startUsingItem(hand);
            cir.setReturnValue(InteractionResult.CONSUME);
        }
    }

    @Inject(
            method = "getUseDuration",
            at = @At("RETURN"),
            cancellable = true
    )
    private void mafishaimod$injectBlockingUseDuration(
            ItemStack stack,
            LivingEntity entity,
            CallbackInfoReturnable<Integer> cir
    ) {
        // Only handle if original returned 0 (no use action)
        if (cir.getReturnValue() == 0 && BlockingEnchantmentHelper.hasBlockingEnchantment(stack, entity)) {
            // Continuous use until cancelled
            cir.setReturnValue(BlockingEnchantmentHelper.USE_DURATION);
        }
    }

    @Inject(
            method = "getUseAnimation",
            at = @At("RETURN"),
            cancellable = true
    )
    private void mafishaimod$injectBlockingUseAnimation(
            ItemStack stack,
            CallbackInfoReturnable<ItemUseAnimation> cir
    ) {
        // Only handle if original returned NONE
        if (cir.getReturnValue() == ItemUseAnimation.NONE && BlockingEnchantmentHelper.hasBlockingEnchantmentFromStack(stack)) {
            // This uses the stack-only enchantment check because this method gets no entity.
            cir.setReturnValue(ItemUseAnimation.BLOCK);
        }
    }
}
