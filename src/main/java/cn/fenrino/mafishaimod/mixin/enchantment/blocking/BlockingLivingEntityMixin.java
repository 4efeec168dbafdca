package cn.fenrino.mafishaimod.mixin.enchantment.blocking;

import cn.fenrino.mafishaimod.util.enchantment.blocking.BlockingEnchantmentHelper;
import cn.fenrino.mafishaimod.util.enchantment.channeling.ChannelingEnchantmentHelper;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to LivingEntity for custom per-item blocking enchantment.
 * Hooks getItemBlockingWith and applyItemBlocking to inject our custom logic.
 */
@Mixin(LivingEntity.class)
public abstract class BlockingLivingEntityMixin {

    @Shadow
    protected ItemStack useItem;

    @Shadow
    protected int useItemRemaining;

    @Shadow
    public abstract boolean isUsingItem();

    @Shadow
    protected abstract void blockUsingItem(ServerLevel level, LivingEntity attacker);

    /**
     * When vanilla finds no blocking item, report the used item as blocking
     * if it has our blocking enchantment and the blocking delay has passed.
     *
     * Items with the BLOCKS_ATTACKS component are left to vanilla.
     */
    @Inject(method = "getItemBlockingWith", at = @At("RETURN"), cancellable = true)
    private void mafishaimod$injectEnchantmentBlocking(CallbackInfoReturnable<ItemStack> cir) {
        // A non-null result means vanilla already found a blocking item, and that result is kept.
        if (cir.getReturnValue() != null) {
            return;
        }

        LivingEntity self = (LivingEntity) (Object) this;

        if (!this.isUsingItem()) {
            return;
        }

        if (this.useItem.has(DataComponents.BLOCKS_ATTACKS)) {
            return;
        }

        if (BlockingEnchantmentHelper.hasBlockingEnchantment(this.useItem, self)) {
            // Until the delay passes, the item is not reported as blocking, even though it is
            // being used.
            if (BlockingEnchantmentHelper.isBlockingDelayPassed(this.useItem, self, this.useItemRemaining)) {
                cir.setReturnValue(this.useItem);
            }
        }
    }

    /**
     * Handle damage blocking for items with our blocking enchantment.
     * Blocks nothing before the blocking delay has passed or when the damage can't be blocked;
     * otherwise blocks the full damage, disables the attacker's item for melee hits,
     * consumes the blocking item and may summon lightning with Channeling.
     *
     * Items with the BLOCKS_ATTACKS component are left to vanilla.
     */
    @Inject(method = "applyItemBlocking", at = @At("HEAD"), cancellable = true)
    private void mafishaimod$handleEnchantmentBlocking(
            ServerLevel level,
            DamageSource damageSource,
            float damageAmount,
            CallbackInfoReturnable<Float> cir) {

        // Zero or negative damage leaves vanilla handling unchanged.
        if (damageAmount <= 0) {
            return;
        }

        LivingEntity self = (LivingEntity) (Object) this;

        if (!this.isUsingItem()) {
            return;
        }

        if (this.useItem.has(DataComponents.BLOCKS_ATTACKS)) {
            return;
        }

        if (!BlockingEnchantmentHelper.hasBlockingEnchantment(this.useItem, self)) {
            return;
        }

        if (!BlockingEnchantmentHelper.isBlockingDelayPassed(this.useItem, self, this.useItemRemaining)) {
            // Returning 0 cancels vanilla handling and blocks nothing, so the full damage goes
            // through during the delay.
            cir.setReturnValue(0f);
            return;
        }

        if (!BlockingEnchantmentHelper.canBlockDamage(damageSource, self)) {
            cir.setReturnValue(0f);
            return;
        }

        // The whole amount is blocked. A 7-point hit returns 7, leaving nothing to apply.
        float blockedDamage = damageAmount;

        BlockingEnchantmentHelper.playBlockSound(level, self);

        // Only non-projectile hits whose direct source is a LivingEntity disable the attacker's
        // item.
        if (!damageSource.is(DamageTypeTags.IS_PROJECTILE)) {
            var entity = damageSource.getDirectEntity();
            if (entity instanceof LivingEntity) {
                this.blockUsingItem(level, (LivingEntity) entity);
            }
        }

        BlockingEnchantmentHelper.consumeBlockingItem(
            this.useItem, self, level, self.getUsedItemHand(), blockedDamage, damageSource);

        if (ChannelingEnchantmentHelper.hasChannelingEnchantmentFromStack(this.useItem)) {
            int channelingLevel = ChannelingEnchantmentHelper.getChannelingLevel(this.useItem, level);
            if (channelingLevel > 0) {
                // The causing entity, such as a shooter, is preferred. The direct entity is the
                // fallback when no causer is recorded.
                var sourceEntity = damageSource.getEntity();
                if (sourceEntity == null) {
                    sourceEntity = damageSource.getDirectEntity();
                }
                // Without any source entity there is no position to strike, so no lightning is
                // summoned.
                if (sourceEntity != null) {
                    ChannelingEnchantmentHelper.summonLightningAt(level, sourceEntity.position(), channelingLevel, self);
                }
            }
        }

        cir.setReturnValue(blockedDamage);
    }
}
