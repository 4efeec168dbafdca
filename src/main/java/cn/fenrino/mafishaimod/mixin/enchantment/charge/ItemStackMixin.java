/*
 * Runs at the head of ItemStack.onUseTick on each tick a charge-enchanted stack is in use, on the
 * server only. Stacks that already have a KINETIC_WEAPON component are skipped. Otherwise a newly
 * built charge KineticWeapon damages entities and ChargeEffectsHandler applies tool effects. For
 * throwable items, the charge ends once remainingUseDuration reaches 1 or less: the item is
 * released and a player's use is stopped.
 */
package cn.fenrino.mafishaimod.mixin.enchantment.charge;

import cn.fenrino.mafishaimod.util.enchantment.charge.ChargeEffectsHandler;
import cn.fenrino.mafishaimod.util.enchantment.charge.ChargeEnchantmentHelper;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.KineticWeapon;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * ItemStack 的 MixIn，用于处理蓄能附魔的功能
 */
@Mixin(ItemStack.class)
public class ItemStackMixin {

    @Inject(method = "onUseTick", at = @At("HEAD"))
    private void mafishaimod$injectChargeOnUseTick(
            Level level,
            LivingEntity livingEntity,
            int remainingUseDuration,
            CallbackInfo ci
    ) {
        ItemStack self = (ItemStack) (Object) this;

        // Skipping here keeps the charge weapon from acting on top of the stack's own kinetic
        // component.
        if (self.has(DataComponents.KINETIC_WEAPON)) {
            return;
        }

        // Damage, tool effects and releases change world state, so client-side ticks do nothing
        // here.
        if (ChargeEnchantmentHelper.hasChargeEnchantment(self, livingEntity) && !level.isClientSide()) {
            // 造成伤害
            KineticWeapon chargeWeapon = ChargeEnchantmentHelper.createChargeKineticWeapon();
            // The slot of the hand that is in use is passed to damageEntities with the stack.
            EquipmentSlot slot = livingEntity.getUsedItemHand().asEquipmentSlot();
            chargeWeapon.damageEntities(self, remainingUseDuration, livingEntity, slot);
            
            // 处理工具效果
            ChargeEffectsHandler.handleToolEffects(self, level, livingEntity, remainingUseDuration);
            
            // 处理投掷物（检测蓄能完成）
            Item item = self.getItem();
            if (ChargeEffectsHandler.isThrowableItem(item) && remainingUseDuration <= 1) {
                // 蓄能完成，阻止继续蓄力并发射
                int timeCharged = self.getUseDuration(livingEntity) - remainingUseDuration;
                ChargeEffectsHandler.handleThrowableRelease(self, level, livingEntity, timeCharged);
                // 阻止继续蓄力状态
                if (livingEntity instanceof Player player) {
                    // Only players are stopped here. A non-player entity keeps using the item
                    // after the release.
                    player.stopUsingItem();
                }
            }
        }
    }
}
