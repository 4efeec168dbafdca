/*
 * Gives items with the UBW enchantment the same charge-and-release toggle of UBWTerrainManager as
 * the bow, crossbow and trident hooks. Each hook runs at HEAD and cancels vanilla when it applies.
 * use yields to the throwing enchantment when both are present. getUseDuration and getUseAnimation
 * do not check for throwing, so an item with both gets the UBW duration and the bow pose. The
 * throwing RETURN hooks for those two methods then never run.
 */
package cn.fenrino.mafishaimod.mixin.enchantment.ubw;

import cn.fenrino.mafishaimod.util.enchantment.throwing.ThrowingEnchantmentHelper;
import cn.fenrino.mafishaimod.util.enchantment.ubw.UBWEnchantmentHelper;
import cn.fenrino.mafishaimod.util.enchantment.ubw.UBWTerrainManager;

import net.minecraft.server.level.ServerLevel;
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

@Mixin(Item.class)
public class UBWItemMixin {

    // UBW 部分: 注入 use 钩子 - 检查 UBW 专用附魔
    @Inject(method = "use", at = @At("HEAD"), cancellable = true)
    private void mafishaimod$injectUBWUse(
            Level level,
            Player player,
            InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> cir
    ) {
        ItemStack stack = player.getItemInHand(hand);

        // The throwing check is needed because cancelling here would skip the RETURN hook that
        // starts a throw.
        if (UBWEnchantmentHelper.hasUBWEnchantment(stack, player)
                && !ThrowingEnchantmentHelper.hasThrowingEnchantment(stack, player)) {
            // 有 UBW 附魔且无投掷附魔：正常开始使用物品
            player.startUsingItem(hand);
            cir.setReturnValue(InteractionResult.CONSUME);
        }
        // 如果两个附魔都有，不拦截，让原版 use() 走到 RETURN 的投掷注入
        // 否则不拦截，让原版逻辑继续
    }

    // UBW 部分: 注入 releaseUsing 钩子处理 UBW 变换触发
    @Inject(method = "releaseUsing", at = @At("HEAD"), cancellable = true)
    private void mafishaimod$handleUBWRelease(
            ItemStack stack,
            Level level,
            LivingEntity entity,
            int timeLeft,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // Only the server toggles, which also makes the ServerLevel cast below valid.
        if (level.isClientSide() || !(entity instanceof Player player)) return;

        if (UBWEnchantmentHelper.hasUBWEnchantment(stack, entity)) {
            // 检查蓄力是否完成
            // For example, a duration of 100 with 40 ticks left gives 60 charged ticks.
            int chargedTicks = stack.getUseDuration(entity) - timeLeft;
            // A short charge returns without cancelling, so vanilla releaseUsing proceeds.
            if (UBWEnchantmentHelper.isChargeComplete(chargedTicks)) {
                // The toggle flips the transformation, so one full charge both starts and ends it.
                UBWTerrainManager.toggleTransformation(player, stack, (ServerLevel) level);
                cir.setReturnValue(true);
            }
        }
    }

    // UBW 部分: 注入 getUseDuration 钩子 - 为 UBW 物品返回正确的使用时长
    @Inject(method = "getUseDuration", at = @At("HEAD"), cancellable = true)
    private void mafishaimod$injectUBWUseDuration(ItemStack stack, LivingEntity entity, CallbackInfoReturnable<Integer> cir) {
        // This length is what the charged-tick subtraction in releaseUsing counts against. It
        // replaces vanilla's value whether or not it was zero.
        if (UBWEnchantmentHelper.hasUBWEnchantment(stack, entity)) {
            cir.setReturnValue(UBWEnchantmentHelper.getUBWUseDuration());
        }
    }

    // UBW 部分: 注入 getUseAnimation HEAD 钩子 - 在原版方法之前执行
    @Inject(method = "getUseAnimation", at = @At("HEAD"), cancellable = true)
    private void mafishaimod$injectUBWUseAnimation(ItemStack stack, CallbackInfoReturnable<ItemUseAnimation> cir) {
        // Unlike the throwing hook, this ignores the vanilla animation, so even items with their
        // own use pose show the bow pose.
        if (UBWEnchantmentHelper.hasUBWEnchantmentFromStack(stack)) {
            // UBW 附魔：直接返回 BOW 动画（蓄力动画）
            cir.setReturnValue(ItemUseAnimation.BOW);
            // 注意：使用 HEAD 注入可以在原版方法之前拦截，确保返回 BOW 动画
        }
    }
}
