/*
 * Lets an uncharged crossbow with the throwing enchantment be thrown like a trident when its
 * holder has no ammunition. When vanilla use returns FAIL, the hook starts item use so the release
 * reaches releaseUsing. There, ThrowingEnchantmentHelper performs the throw and vanilla loading is
 * skipped. A charged crossbow, or one whose holder has ammo, stays on the vanilla path in both the
 * release and animation hooks. On the client, the animation becomes the trident pose under the
 * same conditions.
 */
package cn.fenrino.mafishaimod.mixin.enchantment.throwing;

import cn.fenrino.mafishaimod.util.enchantment.throwing.ThrowingEnchantmentHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CrossbowItem.class)
public class ThrowingCrossbowItemMixin {

    @Inject(method = "use", at = @At("RETURN"), cancellable = true)
    private void mafishaimod$injectThrowingUse(
            Level level,
            Player player,
            InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> cir
    ) {
        // Vanilla returns FAIL when it can neither fire a charged bolt nor start loading. Every
        // other result is left alone.
        if (cir.getReturnValue() != InteractionResult.FAIL) return;

        ItemStack stack = player.getItemInHand(hand);
        if (!ThrowingEnchantmentHelper.hasThrowingEnchantment(stack, player)) return;

        float riptideStrength = EnchantmentHelper.getTridentSpinAttackStrength(stack, player);
        // With riptide-style spin strength, the throw is refused outside water and rain, and
        // vanilla's FAIL stands.
        if (riptideStrength > 0 && !player.isInWaterOrRain()) return;

        // A throw is not started when the next point of damage would break the crossbow.
        if (stack.isDamageableItem() && stack.nextDamageWillBreak()) return;

        // Starting use here is what routes the later release through releaseUsing.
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
        // Non-player users never throw, so their release goes to vanilla.
        if (!(entity instanceof Player player)) return;
        // Crossbow path: only when not charged and no ammo
        if (ThrowingEnchantmentHelper.hasThrowingEnchantment(stack, entity)
                && !CrossbowItem.isCharged(stack)
                && player.getProjectile(stack).isEmpty()) {
            int useDuration = stack.getUseDuration(entity);
            // When the helper declines, the release is not cancelled and vanilla loading logic
            // continues.
            if (ThrowingEnchantmentHelper.handleThrowingRelease(stack, entity, useDuration, timeLeft)) {
                cir.setReturnValue(true);
            }
        }
    }

    @Inject(method = "getUseAnimation", at = @At("RETURN"), cancellable = true)
    private void mafishaimod$injectThrowingAnimation(ItemStack stack, CallbackInfoReturnable<ItemUseAnimation> cir) {
        // isCharged is checked before the client lookup, so a loaded crossbow keeps its vanilla
        // animation.
        if (ThrowingEnchantmentHelper.hasThrowingEnchantmentFromStack(stack)
                && !CrossbowItem.isCharged(stack)) {
            if (isClientSideWithoutAmmo(stack)) {
                cir.setReturnValue(ItemUseAnimation.TRIDENT);
            }
        }
    }

    // Client-side ammo check for crossbow animation
    private boolean isClientSideWithoutAmmo(ItemStack stack) {
        // Any exception, the client classes missing on a dedicated server, a missing instance or
        // no local player gives false, so the vanilla animation stays.
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc == null || mc.player == null) return false;
            // Unlike the bow check, infinite materials are not considered here; only an empty
            // projectile lookup counts.
            return mc.player.getProjectile(stack).isEmpty();
        } catch (Exception | LinkageError e) {
            return false;
        }
    }
}
