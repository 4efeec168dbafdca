/*
 * Turns a successful shield block into a lightning strike on the attacker. After applyItemBlocking
 * returns, a positive blocked amount and a channeling level on the item being blocked with lead to
 * a strike at the damage source's entity, credited to the blocker.
 */
package cn.fenrino.mafishaimod.mixin.enchantment.channeling;

import cn.fenrino.mafishaimod.util.enchantment.channeling.ChannelingEnchantmentHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 盾牌格挡时的雷击附魔 Mixin
 * <p>
 * 当持盾者成功格挡攻击时触发通道附魔，攻击者被召唤雷击
 */
@Mixin(LivingEntity.class)
public abstract class ShieldBlockingChannelingMixin {

    @Shadow
    public abstract ItemStack getItemBlockingWith();

    /**
     * 在 applyItemBlocking 返回后检查是否格挡成功，触发雷击
     * <p>
     * 使用 CallbackInfoReturnable 获取方法返回值（格挡的伤害量）
     */
    @Inject(method = "applyItemBlocking", at = @At("RETURN"))
    private void onApplyItemBlocking(ServerLevel level, DamageSource damageSource, float damageAmount, CallbackInfoReturnable<Float> cir) {
        // 如果没有格挡任何伤害，直接返回
        float blockedDamage = cir.getReturnValue();
        // The return value is the damage absorbed; 0 or less means the block did nothing, so there
        // is no strike.
        if (blockedDamage <= 0) {
            return;
        }

        // Cast through Object, and used only as the owner of the strike.
        LivingEntity self = (LivingEntity) (Object) this;

        // The blocking item is read after the block has resolved. A null or empty stack skips the
        // strike.
        ItemStack blockingItem = this.getItemBlockingWith();
        if (blockingItem == null || blockingItem.isEmpty()) {
            return;
        }

        if (!ChannelingEnchantmentHelper.hasChannelingEnchantmentFromStack(blockingItem)) {
            return;
        }

        // applyItemBlocking already receives a ServerLevel, so this hook needs no client-side
        // check of its own.
        int channelingLevel = ChannelingEnchantmentHelper.getChannelingLevel(blockingItem, level);
        if (channelingLevel <= 0) {
            return;
        }

        // The responsible entity (the shooter, for a projectile) is tried first, and the direct
        // entity only when there is none.
        Entity sourceEntity = damageSource.getEntity();
        if (sourceEntity == null) {
            sourceEntity = damageSource.getDirectEntity();
        }
        if (sourceEntity == null) {
            // Damage with neither a responsible nor a direct entity has no target for the strike.
            return;
        }

        ChannelingEnchantmentHelper.summonLightningAt(
                level,
                sourceEntity.position(),
                channelingLevel,
                self
        );
    }
}
