/*
 * Gives any item with the throwing enchantment a hold-and-release throw. The use hook acts after
 * vanilla only when vanilla passed. It then either starts item use or returns FAIL when a throw is
 * not allowed. getUseDuration and getUseAnimation turn a zero duration and a NONE animation into a
 * holdable length and the trident pose. releaseUsing hands the release to
 * ThrowingEnchantmentHelper. Items whose vanilla use already does something keep that behaviour.
 */
package cn.fenrino.mafishaimod.mixin.enchantment.throwing;

import cn.fenrino.mafishaimod.util.enchantment.throwing.ThrowingEnchantmentHelper;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Item.class)
public class ThrowingItemMixin {

    @Inject(method = "use", at = @At("RETURN"), cancellable = true)
    private void mafishaimod$injectThrowingUse(
            Level level,
            Player player,
            InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> cir
    ) {
        // PASS means vanilla had nothing to do with the click. Any other vanilla result is kept.
        if (cir.getReturnValue() != InteractionResult.PASS) return;

        ItemStack stack = player.getItemInHand(hand);
        if (!ThrowingEnchantmentHelper.hasThrowingEnchantment(stack, player)) return;

        float riptideStrength = EnchantmentHelper.getTridentSpinAttackStrength(stack, player);
        // Unlike the bow and crossbow hooks, the refusal is written out as FAIL, because vanilla's
        // PASS would otherwise stand.
        if (riptideStrength > 0 && !player.isInWaterOrRain()) {
            cir.setReturnValue(InteractionResult.FAIL);
            return;
        }

        if (stack.isDamageableItem() && stack.nextDamageWillBreak()) {
            cir.setReturnValue(InteractionResult.FAIL);
            return;
        }

        // Starting use makes the later release call releaseUsing, whose duration comes from the
        // hook below.
        player.startUsingItem(hand);
        cir.setReturnValue(InteractionResult.CONSUME);
    }

    @Inject(method = "releaseUsing", at = @At("HEAD"), cancellable = true)
    private void mafishaimod$handleThrowingRelease(
            ItemStack stack,
            Level level,
            LivingEntity entity,
            int timeLeft,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // There is no player or ammo check, so any entity releasing an enchanted item is handed to
        // the helper.
        if (ThrowingEnchantmentHelper.hasThrowingEnchantment(stack, entity)) {
            int useDuration = stack.getUseDuration(entity);
            if (ThrowingEnchantmentHelper.handleThrowingRelease(stack, entity, useDuration, timeLeft)) {
                cir.setReturnValue(true);
            }
        }
    }

    @Inject(method = "getUseDuration", at = @At("RETURN"), cancellable = true)
    private void mafishaimod$injectThrowingUseDuration(ItemStack stack, LivingEntity entity, CallbackInfoReturnable<Integer> cir) {
        // Only a zero duration is replaced, so items vanilla already lets the player hold keep
        // their own length.
        if (cir.getReturnValue() == 0 && ThrowingEnchantmentHelper.hasThrowingEnchantment(stack, entity)) {
            cir.setReturnValue(ThrowingEnchantmentHelper.USE_DURATION);
        }
    }

    @Inject(method = "getUseAnimation", at = @At("RETURN"), cancellable = true)
    private void mafishaimod$injectThrowingUseAnimation(ItemStack stack, CallbackInfoReturnable<ItemUseAnimation> cir) {
        // Only NONE is replaced, so items with a vanilla use pose keep it.
        if (cir.getReturnValue() == ItemUseAnimation.NONE && ThrowingEnchantmentHelper.hasThrowingEnchantmentFromStack(stack)) {
            cir.setReturnValue(ItemUseAnimation.TRIDENT);
        }
    }
}
