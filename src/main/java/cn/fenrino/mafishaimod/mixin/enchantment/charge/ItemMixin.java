/*
 * Gives items that carry the charge enchantment a hold-to-charge use. The hooks patch four vanilla
 * Item methods: use, getUseDuration, getUseAnimation and releaseUsing. Each of the three hooks
 * that inject at RETURN only overrides the neutral vanilla value (PASS, 0 or NONE), so an item
 * with its own use behaviour keeps it. The use hook starts the use, plays the charge KineticWeapon
 * sound and reports CONSUME. While the item is held, ItemStackMixin's onUseTick deals the damage.
 * On release, throwable items go to ChargeEffectsHandler before vanilla releaseUsing runs.
 */
package cn.fenrino.mafishaimod.mixin.enchantment.charge;

import cn.fenrino.mafishaimod.util.enchantment.charge.ChargeEffectsHandler;
import cn.fenrino.mafishaimod.util.enchantment.charge.ChargeEnchantmentHelper;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.KineticWeapon;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 蓄能附魔的 Mixin 注入点
 * 
 * 使用 RETURN 注入，原方法返回 PASS 时改为返回 CONSUME
 */
@Mixin(Item.class)
public class ItemMixin {

    /**
     * 注入 Item.use() 方法的返回点
     * 
     * 使用 RETURN 注入，在方法执行完毕后进行处理
     * 如果方法返回 PASS，检查是否有蓄能，如果有则开始使用物品并返回 CONSUME
     */
    @Inject(method = "use", at = @At("RETURN"), cancellable = true)
    private void mafishaimod$injectChargeUse(
            Level level,
            Player player,
            InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> cir
    ) {
        // At RETURN the vanilla result is already computed, so only the PASS outcome is
        // overridden; items whose own use succeeded or failed keep that result.
        InteractionResult result = cir.getReturnValue();

        // 只在返回 PASS 时进行处理
        if (result == InteractionResult.PASS) {
            // The stack is read from the hand after vanilla use has run, so the enchantment check
            // sees the stack as it is now.
            ItemStack stack = player.getItemInHand(hand);

            if (ChargeEnchantmentHelper.hasChargeEnchantment(stack, player)) {
                // 第一步：调用 startUsingItem 开始使用物品
                player.startUsingItem(hand);

                // 第二步：播放 KineticWeapon 音效
                KineticWeapon weapon = ChargeEnchantmentHelper.createChargeKineticWeapon();
                weapon.makeSound(player);

                // 返回 CONSUME
                cir.setReturnValue(InteractionResult.CONSUME);
            }
        }
    }

    /**
     * 处理投掷物的最终释放
     */
    @Inject(method = "releaseUsing", at = @At("HEAD"), cancellable = true)
    private void mafishaimod$handleThrowableRelease(
            ItemStack stack,
            Level level,
            LivingEntity entity,
            int timeLeft,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // The cast through Object is needed because this mixin class is not an Item at compile
        // time; at runtime `this` is the targeted Item.
        Item self = (Item) (Object) this;
        
        // 检查是否是投掷物
        if (ChargeEffectsHandler.isThrowableItem(self) && ChargeEnchantmentHelper.hasChargeEnchantment(stack, entity)) {
            // 计算使用时长
            int timeCharged = stack.getUseDuration(entity) - timeLeft;
            
            // 处理投掷物释放
            if (ChargeEffectsHandler.handleThrowableRelease(stack, level, entity, timeCharged)) {
                // 阻止原版处理
                cir.setReturnValue(true);
            }
        }
    }

    /**
     * A nonzero vanilla duration is kept so items with their own use time are unchanged; only
     * zero-duration stacks get the charge duration. Both the releaseUsing hook above and
     * ItemStackMixin compute ticks charged from this value. For example, a duration of 100 with
     * timeLeft 60 gives 40 ticks.
     */
    @Inject(method = "getUseDuration", at = @At("RETURN"), cancellable = true)
    private void mafishaimod$injectChargeUseDuration(
            ItemStack stack,
            LivingEntity entity,
            CallbackInfoReturnable<Integer> cir
    ) {
        // 只有在原值为0时才修改
        if (cir.getReturnValue() == 0 && ChargeEnchantmentHelper.hasChargeEnchantment(stack, entity)) {
            cir.setReturnValue(ChargeEnchantmentHelper.getChargeUseDuration());
        }
    }

    /**
     * This method gets no entity, so the stack-only helper is used. A stack whose vanilla
     * animation is not NONE, such as one with its own use animation, is left as is.
     */
    @Inject(method = "getUseAnimation", at = @At("RETURN"), cancellable = true)
    private void mafishaimod$injectChargeUseAnimation(
            ItemStack stack,
            CallbackInfoReturnable<ItemUseAnimation> cir
    ) {
        // 只有在原值为 NONE 时才修改
        if (cir.getReturnValue() == ItemUseAnimation.NONE && ChargeEnchantmentHelper.hasChargeEnchantmentFromStack(stack)) {
            cir.setReturnValue(ItemUseAnimation.SPEAR);
        }
    }
}
