/*
 * Makes arrows fired from a loyalty-enchanted weapon return to their owner, on the server only.
 * The loyalty level is read once from the arrow's weapon stack and cached. After the arrow has
 * been in the ground for more than 4 ticks, it switches to returning for good. It then flies
 * without gravity or block collision toward the owner's eyes and steers harder at higher levels.
 * Within 2 blocks of the owner's eyes it is picked up if possible and removed either way.
 */
package cn.fenrino.mafishaimod.mixin.enchantment.loyalty;

import cn.fenrino.mafishaimod.util.enchantment.loyalty.LoyaltyEnchantmentHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractArrow.class)
public abstract class AbstractArrowLoyaltyMixin extends Projectile {

    /**
     * Vanilla counter of ticks spent in the ground; the return starts once it exceeds 4.
     */
    @Shadow
    protected int inGroundTime;

    /**
     * Latched to true and never reset, so the arrow keeps homing even after it has left the
     * ground.
     */
    @Unique
    private boolean mafishaimod$isReturning = false;

    /**
     * -1 means not yet looked up. 0 means no loyalty and is also cached when there is no weapon
     * stack, so the lookup runs only once.
     */
    @Unique
    private int mafishaimod$loyaltyLevel = -1;

    /**
     * Counts returning ticks. Only the value 0 is tested, so the return sound plays once, on the
     * first returning tick.
     */
    @Unique
    private int mafishaimod$returnSoundTick = 0;

    protected AbstractArrowLoyaltyMixin(EntityType<? extends Projectile> entityType, Level level) {
        super(entityType, level);
    }

    @Shadow
    public abstract ItemStack getWeaponItem();

    @Shadow
    public abstract boolean isInGround();

    @Shadow
    protected abstract boolean tryPickup(Player player);

    @Inject(method = "tick", at = @At("TAIL"))
    private void onTickLoyalty(CallbackInfo ci) {
        AbstractArrow self = (AbstractArrow) (Object) this;

        // Client-side arrows return here, so none of the loyalty state changes on the client.
        if (!(self.level() instanceof ServerLevel serverLevel)) return;

        // 首次tick时缓存忠诚等级
        if (this.mafishaimod$loyaltyLevel == -1) {
            ItemStack weaponStack = this.getWeaponItem();
            if (weaponStack != null && !weaponStack.isEmpty()) {
                this.mafishaimod$loyaltyLevel = LoyaltyEnchantmentHelper.getLoyaltyLevel(
                        serverLevel,
                        weaponStack
                );
            } else {
                this.mafishaimod$loyaltyLevel = 0;
            }
        }

        // 忠诚等级为0或负数，不处理
        if (this.mafishaimod$loyaltyLevel <= 0) return;

        // 状态检测
        if (this.isInGround() && this.inGroundTime > 4) {
            this.mafishaimod$isReturning = true;
        }

        // 返回逻辑
        if (this.mafishaimod$isReturning) {
            Entity owner = this.getOwner();
            // Without a living owner the arrow falls again instead of flying on through blocks.
            if (owner == null || !owner.isAlive()) {
                // The latch stays set, so this check repeats every tick, and homing resumes if a
                // living owner is found again.
                self.setNoGravity(false);
                self.setNoPhysics(false);
                return;
            }

            // 观察者模式的玩家不会接收箭
            if (owner instanceof ServerPlayer serverPlayer && serverPlayer.isSpectator()) return;

            // Measured to the owner's eye position, the same point the arrow steers toward.
            double distance = this.position().distanceTo(owner.getEyePosition());

            // 拾取距离
            if (distance < 2.0 && owner instanceof Player player) {
                // The result of tryPickup only decides whether the pickup sound plays. An arrow it
                // rejects is removed too, without being collected. The pitch is (a - b) * 0.7 + 1
                // with a and b in [0, 1), then doubled, so it lies between 0.6 and 3.4.
                if (this.tryPickup(player)) {
                    this.playSound(
                            SoundEvents.ITEM_PICKUP,
                            0.2F,
                            ((this.random.nextFloat() - this.random.nextFloat()) * 0.7F + 1.0F) * 2.0F
                    );
                    self.discard();
                } else {
                    self.discard();
                }
                return;
            }

            // 物理属性
            self.setNoGravity(true);
            // With no physics the arrow passes through blocks on its way back.
            self.setNoPhysics(true);

            Vec3 toOwner = owner.getEyePosition().subtract(this.position());

            // 按忠诚等级将箭的高度向主人眼部位置靠拢
            double targetY = this.getY() + toOwner.y * 0.015 * this.mafishaimod$loyaltyLevel;
            // A direct vertical nudge on top of the velocity. At level 3 with the owner's eyes 10
            // blocks higher, the arrow rises 10 * 0.015 * 3 = 0.45 blocks this tick.
            this.setPosRaw(this.getX(), targetY, this.getZ());

            // 速度控制
            double speed = 0.05 * this.mafishaimod$loyaltyLevel;
            // The old velocity is damped to 95% and a push toward the owner is added. Held in one
            // direction, this settles at speed / 0.05: at level 3, 0.15 per tick levels off near 3
            // blocks per tick.
            self.setDeltaMovement(
                    self.getDeltaMovement()
                            .scale(0.95)
                            .add(toOwner.normalize().scale(speed))
            );

            // 播放返回音效
            if (this.mafishaimod$returnSoundTick == 0) {
                // The counter is incremented after this check, so the sound plays only on the
                // first returning tick.
                self.playSound(SoundEvents.TRIDENT_RETURN, 10.0F, 1.0F);
            }

            this.mafishaimod$returnSoundTick++;
        }
    }
}
