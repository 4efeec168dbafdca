/*
 * After vanilla startUsingItem finishes, makes sure an entity using a charge-enchanted item has a
 * recentKineticEnemies map. If the field is null, an empty fastutil map is set through
 * LivingEntityAccessor. A map that already exists is never replaced, so its recorded entries are
 * kept. Entities without the enchantment are left untouched.
 */
package cn.fenrino.mafishaimod.mixin.enchantment.charge;

import cn.fenrino.mafishaimod.util.enchantment.charge.ChargeEnchantmentHelper;

import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * LivingEntity 的 MixIn，用于支持蓄能附魔
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {

    /**
     * 监听 startUsingItem 方法，在开始使用物品时初始化 recentKineticEnemies
     * 
     * 当有蓄能附魔且 recentKineticEnemies 为 null 时，手动将其初始化为 HashMap
     */
    @Inject(method = "startUsingItem", at = @At("TAIL"))
    private void mafishaimod$initChargeKineticEnemies(InteractionHand hand, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Injection is at TAIL, so this reads the same hand stack that startUsingItem has just
        // begun using.
        ItemStack itemstack = self.getItemInHand(hand);
        
        // 如果 recentKineticEnemies 为 null 且有蓄能附魔
        if (((LivingEntityAccessor) self).getRecentKineticEnemies() == null && 
            ChargeEnchantmentHelper.hasChargeEnchantment(itemstack, self)) {
            // 手动将其初始化为 HashMap
            ((LivingEntityAccessor) self).setRecentKineticEnemies(new Object2LongOpenHashMap<>());
        }
    }
}
