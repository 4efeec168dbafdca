// Stand-in for Minecraft's ThrowableItemProjectile (the game is not available here): only what this mod calls.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableItemProjectile extends Projectile {
    private ItemStack item = ItemStack.EMPTY;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    /** Starts just below the owner's eyes. */
    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity owner, Level level, ItemStack item) {
        this(type, level);
        this.setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        this.setOwner(owner);
        this.setItem(item);
    }

    protected abstract Item getDefaultItem();

    public ItemStack getItem() {
        return this.item.isEmpty() ? new ItemStack(this.getDefaultItem()) : this.item;
    }

    public void setItem(ItemStack item) {
        this.item = item.copyWithCount(1);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03;
    }

    /** Flies by its motion; the first entity or block met is hit (onHit) and the projectile is removed on the server. */
    @Override
    public void tick() {
        super.tick();
        HitResult hit = this.findHitOnMove();
        if (hit.getType() != HitResult.Type.MISS) {
            this.setPos(hit.getLocation());
            this.onHit(hit);
            if (!this.level().isClientSide()) {
                // The removal after any hit is done here for every subclass; in Minecraft the base
                // class does not remove it, and each subclass does so in its own onHit.
                this.discard();
            }
            return;
        }
        Vec3 motion = this.getDeltaMovement();
        this.setPos(this.position().add(motion));
        this.faceMotion(motion);
        float inertia = this.isInWater() ? 0.8F : 0.99F;
        this.setDeltaMovement(motion.scale(inertia).add(0.0, -this.getGravity(), 0.0));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (!this.item.isEmpty()) {
            output.store("Item", ItemStack.CODEC, this.item);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.item = input.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }
}
