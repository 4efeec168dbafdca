/*
 * Turns a bow with the UBW enchantment into a charge-and-release trigger for UBWTerrainManager.
 * The use hook runs at HEAD and, for such bows, skips vanilla so drawing starts even without
 * arrows. On the server, a release after a complete charge toggles the transformation and cancels
 * vanilla release. The animation hook forces the bow pose for any stack with the enchantment.
 */
package cn.fenrino.mafishaimod.mixin.enchantment.ubw;

import cn.fenrino.mafishaimod.util.enchantment.ubw.UBWEnchantmentHelper;
import cn.fenrino.mafishaimod.util.enchantment.ubw.UBWTerrainManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BowItem.class)
public class UBWBowItemMixin {

    // UBW 部分: 弓的 use 钩子检查 UBW 专用附魔
    @Inject(method = "use", at = @At("HEAD"), cancellable = true)
    private void mafishaimod$injectUBWUse(
            Level level,
            Player player,
            InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> cir
    ) {
        ItemStack stack = player.getItemInHand(hand);

        // Because this cancels at HEAD, vanilla's FAIL never occurs, so the throwing hook that
        // waits for FAIL at RETURN does nothing for a UBW bow.
        if (UBWEnchantmentHelper.hasUBWEnchantment(stack, player)) {
            // 有 UBW 附魔：正常开始使用物品
            player.startUsingItem(hand);
            cir.setReturnValue(InteractionResult.CONSUME);
        }
        // 否则不拦截，让原版 BowItem.use 继续执行正常射箭逻辑
    }

    // UBW 部分: 弓的 releaseUsing 钩子处理 UBW 变换触发
    @Inject(method = "releaseUsing", at = @At("HEAD"), cancellable = true)
    private void mafishaimod$handleUBWRelease(
            ItemStack stack,
            Level level,
            LivingEntity entity,
            int timeLeft,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // The ServerLevel cast below is reached only on the server; on the client the release
        // always falls through to vanilla.
        if (level.isClientSide() || !(entity instanceof Player player)) return;

        if (UBWEnchantmentHelper.hasUBWEnchantment(stack, entity)) {
            // 检查蓄力是否完成
            int chargedTicks = stack.getUseDuration(entity) - timeLeft;
            if (UBWEnchantmentHelper.isChargeComplete(chargedTicks)) {
                UBWTerrainManager.toggleTransformation(player, stack, (ServerLevel) level);
                // Returning true cancels vanilla release, so a toggling release fires no arrow.
                cir.setReturnValue(true);
            }
            // 蓄力不足时不取消，让原版释放箭矢逻辑继续执行
        }
    }

    @Inject(method = "getUseAnimation", at = @At("HEAD"), cancellable = true)
    private void mafishaimod$injectUBWUseAnimation(ItemStack stack, CallbackInfoReturnable<ItemUseAnimation> cir) {
        // As a HEAD cancel, this also stops the throwing RETURN hook from picking the trident
        // pose.
        if (UBWEnchantmentHelper.hasUBWEnchantmentFromStack(stack)) {
            // 将动画改为弓的蓄力动画
            cir.setReturnValue(ItemUseAnimation.BOW);
        }
    }
}
