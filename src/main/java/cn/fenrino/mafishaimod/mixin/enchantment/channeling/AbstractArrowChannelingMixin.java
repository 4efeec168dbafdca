/*
 * Adds channeling lightning to every AbstractArrow subclass. On the server, after the vanilla
 * entity-hit or block-hit handler finishes, it reads the weapon stack that fired the arrow and
 * asks ChannelingEnchantmentHelper for its channeling level. It then summons lightning at the
 * struck entity's position or the struck block, credited to the arrow's owner. A per-arrow flag is
 * set only after a strike is summoned, so only the first successful hit produces lightning; an
 * arrow that hits an entity and later a block strikes once.
 */
package cn.fenrino.mafishaimod.mixin.enchantment.channeling;

import cn.fenrino.mafishaimod.util.enchantment.channeling.ChannelingEnchantmentHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Abstract 箭矢雷击附魔 Mixin
 * <p>
 * 通过 Mixin 拦截箭矢（包括弩箭和三叉戟）命中事件来实现雷击逻辑
 * <p>
 * 注入 onHitEntity 和 onHitBlock 方法来处理通道附魔
 */
@Mixin(AbstractArrow.class)
public abstract class AbstractArrowChannelingMixin extends Projectile {

    protected AbstractArrowChannelingMixin(EntityType<? extends Projectile> entityType, Level level) {
        super(entityType, level);
    }

    @Shadow
    public abstract ItemStack getWeaponItem();

    /**
     * Per-instance flag on each arrow. It stays false until a strike is actually summoned, so a
     * hit that fails any check below leaves the arrow able to strike on a later hit.
     */
    @Unique
    private boolean mafishaimod$channelingTriggered = false;

    /**
     * 拦截箭矢命中实体事件
     */
    @Inject(method = "onHitEntity", at = @At("TAIL"))
    private void onHitEntityChanneling(EntityHitResult result, CallbackInfo ci) {
        // The cast goes through Object because the mixin class is not itself an AbstractArrow at
        // compile time.
        AbstractArrow self = (AbstractArrow) (Object) this;

        // Only the server summons lightning; the client copy of the arrow runs the same hook and
        // must do nothing.
        if (!(self.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // 防止重复触发
        if (mafishaimod$channelingTriggered) {
            return;
        }

        // getWeaponItem can yield null or an empty stack; either one means there is no stack to
        // read an enchantment from.
        ItemStack weaponStack = this.getWeaponItem();
        if (weaponStack == null || weaponStack.isEmpty()) {
            return;
        }

        // The presence check runs before the level lookup, and a level of zero or less from the
        // helper is also treated as no enchantment.
        if (!ChannelingEnchantmentHelper.hasChannelingEnchantmentFromStack(weaponStack)) {
            return;
        }

        int channelingLevel = ChannelingEnchantmentHelper.getChannelingLevel(weaponStack, serverLevel);
        if (channelingLevel <= 0) {
            return;
        }

        // The strike lands at the hit entity's current position, not at the arrow's position.
        Entity target = result.getEntity();
        ChannelingEnchantmentHelper.summonLightningAt(
                serverLevel,
                target.position(),
                channelingLevel,
                this.getOwner()
        );

        // Set only after summoning, so this handler and onHitBlockChanneling share one strike per
        // arrow.
        mafishaimod$channelingTriggered = true;
    }

    /**
     * 拦截箭矢命中方块事件
     */
    @Inject(method = "onHitBlock", at = @At("TAIL"))
    private void onHitBlockChanneling(BlockHitResult result, CallbackInfo ci) {
        AbstractArrow self = (AbstractArrow) (Object) this;

        if (!(self.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // 防止重复触发
        if (mafishaimod$channelingTriggered) {
            return;
        }

        ItemStack weaponStack = this.getWeaponItem();
        if (weaponStack == null || weaponStack.isEmpty()) {
            return;
        }

        if (!ChannelingEnchantmentHelper.hasChannelingEnchantmentFromStack(weaponStack)) {
            return;
        }

        int channelingLevel = ChannelingEnchantmentHelper.getChannelingLevel(weaponStack, serverLevel);
        if (channelingLevel <= 0) {
            return;
        }

        // Block hits pass the block position to summonLightningAtBlock rather than a Vec3 hit
        // location.
        ChannelingEnchantmentHelper.summonLightningAtBlock(
                serverLevel,
                result.getBlockPos(),
                channelingLevel,
                this.getOwner()
        );

        mafishaimod$channelingTriggered = true;
    }
}
