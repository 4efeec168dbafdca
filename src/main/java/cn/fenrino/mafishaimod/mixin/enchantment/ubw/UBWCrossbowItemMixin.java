/*
 * Makes an uncharged crossbow with the UBW enchantment a charge-and-release trigger for
 * UBWTerrainManager. The HEAD use hook starts item use and skips vanilla loading, so charging
 * needs no ammo. On the server, a release after a complete charge toggles the transformation and
 * cancels vanilla release. A short charge goes to vanilla crossbow release. Every stack with the
 * enchantment, charged or not, shows the bow pose.
 */
package cn.fenrino.mafishaimod.mixin.enchantment.ubw;

import cn.fenrino.mafishaimod.util.enchantment.ubw.UBWEnchantmentHelper;
import cn.fenrino.mafishaimod.util.enchantment.ubw.UBWTerrainManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CrossbowItem.class)
public class UBWCrossbowItemMixin {

    // UBW 部分: 弩的 use 钩子检查 UBW 专用附魔
    @Inject(method = "use", at = @At("HEAD"), cancellable = true)
    private void mafishaimod$injectUBWUse(
            Level level,
            Player player,
            InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> cir
    ) {
        ItemStack stack = player.getItemInHand(hand);

        // Cancelling at HEAD skips vanilla use. A charged crossbow is left to vanilla, which fires
        // its bolt.
        if (UBWEnchantmentHelper.hasUBWEnchantment(stack, player) && !CrossbowItem.isCharged(stack)) {
            player.startUsingItem(hand);
            cir.setReturnValue(InteractionResult.CONSUME);
        }
    }

    // UBW 部分: 弩的 releaseUsing 钩子处理 UBW 变换触发
    @Inject(method = "releaseUsing", at = @At("HEAD"), cancellable = true)
    private void mafishaimod$handleUBWRelease(
            ItemStack stack,
            Level level,
            LivingEntity entity,
            int timeLeft,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // The ServerLevel cast below relies on this server-only check.
        if (level.isClientSide() || !(entity instanceof Player player)) return;

        if (UBWEnchantmentHelper.hasUBWEnchantment(stack, entity)) {
            // For example, a duration of 100 with 30 ticks left gives 70 charged ticks, which
            // isChargeComplete then judges.
            int chargedTicks = stack.getUseDuration(entity) - timeLeft;
            if (UBWEnchantmentHelper.isChargeComplete(chargedTicks)) {
                // The toggle and the cancel happen together, so vanilla release never runs after a
                // transformation.
                UBWTerrainManager.toggleTransformation(player, stack, (ServerLevel) level);
                cir.setReturnValue(true);
            }
        }
    }

    @Inject(method = "getUseAnimation", at = @At("HEAD"), cancellable = true)
    private void mafishaimod$injectUBWUseAnimation(ItemStack stack, CallbackInfoReturnable<ItemUseAnimation> cir) {
        if (UBWEnchantmentHelper.hasUBWEnchantmentFromStack(stack)) {
            // Cancelling at HEAD also keeps the throwing RETURN hook from swapping in the trident
            // pose.
            cir.setReturnValue(ItemUseAnimation.BOW);
        }
    }
}
