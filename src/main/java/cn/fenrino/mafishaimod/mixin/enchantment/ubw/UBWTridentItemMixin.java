/*
 * Replaces trident use for stacks with the UBW enchantment with a charge-and-release toggle of
 * UBWTerrainManager. The HEAD use hook starts using the item and skips vanilla trident use
 * entirely, including its riptide and durability checks. getUseDuration supplies
 * UBWEnchantmentHelper's length, and the charge is counted against it. On the server, a complete
 * charge toggles the transformation and cancels vanilla release, which would otherwise throw or
 * launch the trident.
 */
package cn.fenrino.mafishaimod.mixin.enchantment.ubw;

import cn.fenrino.mafishaimod.util.enchantment.ubw.UBWEnchantmentHelper;
import cn.fenrino.mafishaimod.util.enchantment.ubw.UBWTerrainManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TridentItem.class)
public class UBWTridentItemMixin {

    // UBW 部分: 三叉戟的 use 钩子检查 UBW 专用附魔
    @Inject(method = "use", at = @At("HEAD"), cancellable = true)
    private void mafishaimod$injectUBWUse(
            Level level,
            Player player,
            InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> cir
    ) {
        ItemStack stack = player.getItemInHand(hand);

        // Every UBW trident starts charging here, in or out of water and at any durability.
        if (UBWEnchantmentHelper.hasUBWEnchantment(stack, player)) {
            player.startUsingItem(hand);
            cir.setReturnValue(InteractionResult.CONSUME);
        }
    }

    // UBW 部分: 三叉戟的 releaseUsing 钩子处理 UBW 变换触发
    @Inject(method = "releaseUsing", at = @At("HEAD"), cancellable = true)
    private void mafishaimod$handleUBWRelease(
            ItemStack stack,
            Level level,
            LivingEntity entity,
            int timeLeft,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // Only the server toggles, which keeps the ServerLevel cast below valid.
        if (level.isClientSide() || !(entity instanceof Player player)) return;

        if (UBWEnchantmentHelper.hasUBWEnchantment(stack, entity)) {
            // For example, a duration of 100 with 25 ticks left gives 75 charged ticks.
            int chargedTicks = stack.getUseDuration(entity) - timeLeft;
            if (UBWEnchantmentHelper.isChargeComplete(chargedTicks)) {
                UBWTerrainManager.toggleTransformation(player, stack, (ServerLevel) level);
                // Cancelling means a toggling release never throws the trident; a short charge
                // falls through to vanilla release.
                cir.setReturnValue(true);
            }
        }
    }

    @Inject(method = "getUseDuration", at = @At("HEAD"), cancellable = true)
    private void mafishaimod$injectUBWUseDuration(ItemStack stack, LivingEntity entity, CallbackInfoReturnable<Integer> cir) {
        if (UBWEnchantmentHelper.hasUBWEnchantment(stack, entity)) {
            // The duration is replaced at HEAD, so vanilla's trident length is never used for UBW
            // stacks.
            cir.setReturnValue(UBWEnchantmentHelper.getUBWUseDuration());
        }
    }

    @Inject(method = "getUseAnimation", at = @At("HEAD"), cancellable = true)
    private void mafishaimod$injectUBWUseAnimation(ItemStack stack, CallbackInfoReturnable<ItemUseAnimation> cir) {
        if (UBWEnchantmentHelper.hasUBWEnchantmentFromStack(stack)) {
            // The bow pose replaces the trident's own throwing pose for UBW stacks.
            cir.setReturnValue(ItemUseAnimation.BOW);
        }
    }
}
