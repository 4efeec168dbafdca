/*
 * Gives wind charges a channeling level stored on the entity itself, read and written through the
 * IChannelingProjectile accessors, because a wind charge has no weapon stack to inspect. The level
 * stays 0 unless outside code calls mafishaimod$setChannelingLevel. On the server, the first
 * entity or block hit with a positive level summons lightning at the target entity's position or
 * the exact hit location, credited to the owner. That hit then sets a trigger flag that blocks
 * further strikes from the same charge.
 */
package cn.fenrino.mafishaimod.mixin.enchantment.channeling;

import cn.fenrino.mafishaimod.util.enchantment.channeling.ChannelingEnchantmentHelper;
import cn.fenrino.mafishaimod.util.enchantment.channeling.IChannelingProjectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.AbstractWindCharge;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * WindCharge 雷击附魔 Mixin
 * <p>
 * 实现通道附魔：风弹击中实体或方块时召唤雷击
 */
@Mixin(AbstractWindCharge.class)
public abstract class AbstractWindChargeChannelingMixin implements IChannelingProjectile {

    /**
     * Zero means no channeling, and both hit handlers return early while the value is 0 or
     * negative. Example: a charge that was never given a level never strikes.
     */
    @Unique
    private int mafishaimod$channelingLevel = 0;

    /**
     * Becomes true after the first strike. The public setter also lets outside code clear it or
     * set it early.
     */
    @Unique
    private boolean mafishaimod$triggeredChanneling = false;

    @Override
    public int mafishaimod$getChannelingLevel() {
        return mafishaimod$channelingLevel;
    }

    @Override
    public void mafishaimod$setChannelingLevel(int level) {
        this.mafishaimod$channelingLevel = level;
    }

    @Override
    public boolean mafishaimod$hasTriggeredChanneling() {
        return mafishaimod$triggeredChanneling;
    }

    @Override
    public void mafishaimod$setTriggeredChanneling(boolean triggered) {
        this.mafishaimod$triggeredChanneling = triggered;
    }

    /**
     * 拦截风弹命中实体事件，实现雷击逻辑
     */
    @Inject(method = "onHitEntity", at = @At("TAIL"))
    private void onHitEntityChanneling(EntityHitResult result, CallbackInfo ci) {
        // The cast goes through Object so this mixin can call entity methods such as level() and
        // getOwner() on itself.
        AbstractWindCharge self = (AbstractWindCharge) (Object) this;

        // Client-side copies of the charge also run onHitEntity; only the server spawns lightning.
        if (!(self.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // 防止重复触发
        if (mafishaimod$triggeredChanneling) {
            return;
        }

        // The level comes from the field rather than from an item stack, so whatever value was set
        // before the hit decides the strength.
        int channelingLevel = this.mafishaimod$channelingLevel;
        if (channelingLevel <= 0) {
            return;
        }

        Entity target = result.getEntity();

        ChannelingEnchantmentHelper.summonLightningAt(
                serverLevel,
                target.position(),
                channelingLevel,
                self.getOwner()
        );

        mafishaimod$triggeredChanneling = true;
    }

    /**
     * 拦截风弹命中方块事件，实现雷击逻辑
     */
    @Inject(method = "onHitBlock", at = @At("TAIL"))
    private void onHitBlockChanneling(BlockHitResult result, CallbackInfo ci) {
        AbstractWindCharge self = (AbstractWindCharge) (Object) this;

        if (!(self.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // 防止重复触发
        if (mafishaimod$triggeredChanneling) {
            return;
        }

        int channelingLevel = this.mafishaimod$channelingLevel;
        if (channelingLevel <= 0) {
            return;
        }

        // This handler uses the precise hit location with summonLightningAt, unlike the arrow and
        // throwable handlers, which pass the block position to summonLightningAtBlock.
        Vec3 hitPos = result.getLocation();

        ChannelingEnchantmentHelper.summonLightningAt(
                serverLevel,
                hitPos,
                channelingLevel,
                self.getOwner()
        );

        // Shared with the entity handler, so a charge strikes at most once however many hits it
        // reports.
        mafishaimod$triggeredChanneling = true;
    }
}
