/*
 * Cancels use at HEAD for the seven listed vanilla throwable item classes when the stack has the
 * charge enchantment. Nothing is thrown on right-click; instead the player starts using the item,
 * the charge sound plays and CONSUME is returned. The throw happens later, either through
 * ItemMixin's releaseUsing hook or when ItemStackMixin's tick check finds the charge used up. HEAD
 * is needed because a RETURN hook, as in ItemMixin.use, would run after the projectile had already
 * been thrown.
 */
package cn.fenrino.mafishaimod.mixin.enchantment.charge;

import cn.fenrino.mafishaimod.util.enchantment.charge.ChargeEnchantmentHelper;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.EggItem;
import net.minecraft.world.item.EnderEyeItem;
import net.minecraft.world.item.EnderpearlItem;
import net.minecraft.world.item.ExperienceBottleItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SnowballItem;
import net.minecraft.world.item.ThrowablePotionItem;
import net.minecraft.world.item.WindChargeItem;
import net.minecraft.world.item.component.KineticWeapon;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 处理投掷物（雪球、鸡蛋、末影珍珠、经验瓶、药水、风弹、末影之眼）的蓄能
 * 在 use 方法的 HEAD 注入，阻止原版的立即投掷行为
 * 通过调用 startUsingItem() 让投掷物进入蓄力状态
 */
@Mixin({
        // Each listed class must declare its own use method, or the injection has no target in
        // that class.
        EggItem.class,
        SnowballItem.class,
        EnderpearlItem.class,
        ExperienceBottleItem.class,
        ThrowablePotionItem.class,
        WindChargeItem.class,
        EnderEyeItem.class
})
public class ThrowableItemMixin {

    /**
     * 在 use 方法的 HEAD 注入
     * 如果有蓄力附魔，阻止原版的投掷行为
     * 并通过 startUsingItem() 让投掷物进入蓄力状态
     */
    @Inject(method = "use", at = @At("HEAD"), cancellable = true)
    private void mafishaimod$interceptThrowableUse(
            Level level,
            Player player,
            InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> cir
    ) {
        // Without the enchantment no return value is set, so vanilla use runs and throws as
        // normal.
        ItemStack stack = player.getItemInHand(hand);

        // 如果有蓄力附魔
        if (ChargeEnchantmentHelper.hasChargeEnchantment(stack, player)) {
            // 第一步：调用 startUsingItem 开始使用物品
            player.startUsingItem(hand);
            
            // 第二步：播放 KineticWeapon 音效（在 startUsingItem 之后）
            KineticWeapon weapon = ChargeEnchantmentHelper.createChargeKineticWeapon();
            weapon.makeSound(player);
            
            // 阻止原版立即投掷 - 返回 CONSUME
            cir.setReturnValue(InteractionResult.CONSUME);
        }
    }
}
