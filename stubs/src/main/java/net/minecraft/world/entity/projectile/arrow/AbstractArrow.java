// Stand-in for Minecraft's AbstractArrow (the game is not available here): only what this mod calls.
package net.minecraft.world.entity.projectile.arrow;

import java.util.Collection;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY;

        static Pickup byOrdinal(int ordinal) {
            return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : DISALLOWED;
        }
    }

    private static final int DESPAWN_TICKS = 1200;

    public Pickup pickup = Pickup.DISALLOWED;
    public int shakeTime;
    protected int inGroundTime;
    private boolean inGround;
    private int life;
    private byte pierceLevel;
    private ItemStack pickupItemStack = this.getDefaultPickupItem();
    private ItemStack firedFromWeapon;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level,
                            ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(type, level);
        // Only copies the stacks; Minecraft, on the server, also rejects an empty weapon and sets
        // the pierce level from the weapon's piercing enchantment.
        this.pickupItemStack = pickupItemStack.isEmpty() ? this.getDefaultPickupItem() : pickupItemStack.copy();
        this.firedFromWeapon = firedFromWeapon == null ? null : firedFromWeapon.copy();
        this.setPos(x, y, z);
    }

    /** Starts just below the owner's eyes; a player owner may pick it up again. */
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level,
                            ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, pickupItemStack, firedFromWeapon);
        this.setOwner(owner);
        if (owner instanceof Player) {
            this.pickup = Pickup.ALLOWED;
        }
    }

    // ---- state ----

    public boolean isInGround() {
        return this.inGround;
    }

    protected void setInGround(boolean inGround) {
        this.inGround = inGround;
    }

    public boolean isNoPhysics() {
        return this.noPhysics;
    }

    public void setNoPhysics(boolean noPhysics) {
        this.noPhysics = noPhysics;
    }

    /**
     * Empty here, so nothing is stored; in Minecraft this sets the critical flag, which adds bonus
     * damage and crit particles.
     */
    public void setCritArrow(boolean critArrow) {
    }

    public byte getPierceLevel() {
        return this.pierceLevel;
    }

    /**
     * Ignored here; Minecraft keeps this sound and plays it when the arrow sticks in a block.
     */
    public void setSoundEvent(SoundEvent soundEvent) {
    }

    protected SoundEvent getDefaultHitGroundSoundEvent() {
        return SoundEvents.ARROW_HIT;
    }

    protected float getWaterInertia() {
        return 0.6F;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    // ---- items ----

    protected abstract ItemStack getDefaultPickupItem();

    public ItemStack getPickupItemStackOrigin() {
        return this.pickupItemStack;
    }

    protected ItemStack getPickupItem() {
        return this.pickupItemStack.copy();
    }

    public ItemStack getWeaponItem() {
        return this.firedFromWeapon;
    }

    // ---- ticking ----

    /**
     * In the ground: counts inGroundTime and despawn, and falls out when no block touches it any more. In flight: entity
     * hits ({@link #findHitEntities}, then {@link #onHitEntity}), then a block hit
     * ({@link #onHitBlock} at the hit point), else a move by the motion; then drag (water: {@link #getWaterInertia}),
     * gravity, and the rotation follows the motion. With no physics it just moves (and is no longer in the ground).
     */
    @Override
    public void tick() {
        super.tick();
        if (this.shakeTime > 0) {
            this.shakeTime--;
        }
        if (this.inGround && !this.noPhysics) {
            if (this.isFreeOfBlocks(new AABB(this.position(), this.position()).inflate(0.06))) {
                this.inGround = false;
                this.inGroundTime = 0;
                this.life = 0;
            } else {
                this.inGroundTime++;
                if (!this.level().isClientSide()) {
                    this.tickDespawn();
                }
                return;
            }
        }
        this.inGround = false;
        this.inGroundTime = 0;
        Vec3 motion = this.getDeltaMovement();
        Vec3 from = this.position();
        Vec3 to = from.add(motion);
        HitResult blockHit = null;
        if (!this.noPhysics) {
            blockHit = this.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (blockHit.getType() == HitResult.Type.MISS) {
                blockHit = null;
            }
            Vec3 end = blockHit != null ? blockHit.getLocation() : to;
            for (EntityHitResult hit : this.findHitEntities(from, end)) {
                if (this.isRemoved()) {
                    break;
                }
                this.onHitEntity(hit);
            }
            if (this.isRemoved()) {
                return;
            }
        }
        if (blockHit != null) {
            this.setPos(blockHit.getLocation());
            this.onHitBlock((BlockHitResult) blockHit);
        } else {
            this.setPos(to);
            this.faceMotion(this.getDeltaMovement());
        }
        if (this.isInGround()) {
            return;
        }
        float inertia = this.isInWater() ? this.getWaterInertia() : 0.99F;
        Vec3 now = this.getDeltaMovement().scale(inertia);
        if (!this.noPhysics) {
            now = now.add(0.0, -this.getGravity(), 0.0);
        }
        this.setDeltaMovement(now);
    }

    /** One more tick on the ground; removed after 1200. */
    protected void tickDespawn() {
        if (++this.life >= DESPAWN_TICKS) {
            this.discard();
        }
    }

    // ---- hits ----

    protected EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        return this.findNearestEntityHit(from, to);
    }

    protected Collection<EntityHitResult> findHitEntities(Vec3 from, Vec3 to) {
        EntityHitResult hit = this.findHitEntity(from, to);
        return hit == null ? List.of() : List.of(hit);
    }

    /** Plain arrows deal no damage here (the mod has none); subclasses decide. */
    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
    }

    /** Subclasses decide how the arrow sticks (the mod's own arrow does it all itself). */
    @Override
    protected void onHitBlock(BlockHitResult result) {
        // Only the block's own reaction runs; in Minecraft the arrow also sticks itself in here
        // (in ground, shake time 7, crit and pierce cleared, hit sound), so in this stub
        // isInGround stays false unless a subclass sets it.
        super.onHitBlock(result);
    }

    /**
     * Empty in this stub; Minecraft applies the weapon's hit-block enchantment effects here.
     */
    protected void hitBlockEnchantmentEffects(ServerLevel level, BlockHitResult result, ItemStack weapon) {
    }

    /** Knockback beyond the hit itself comes from weapon enchantments only; there are none in the stand-in. */
    protected void doKnockback(LivingEntity target, DamageSource source) {
    }

    protected void doPostHurtEffects(LivingEntity target) {
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    // ---- pickup ----

    /** On the server, an arrow in the ground (or without physics) that has stopped shaking goes to a player who may take it. */
    @Override
    public void playerTouch(Player player) {
        if (!this.level().isClientSide() && (this.isInGround() || this.isNoPhysics()) && this.shakeTime <= 0) {
            if (this.tryPickup(player)) {
                // Minecraft also calls player.take here to show the pickup animation; this stub
                // only removes the arrow.
                this.discard();
            }
        }
    }

    protected boolean tryPickup(Player player) {
        return switch (this.pickup) {
            case ALLOWED -> player.getInventory().add(this.getPickupItem());
            case CREATIVE_ONLY -> player.hasInfiniteMaterials();
            default -> false;
        };
    }

    // ---- save / load ----

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("life", this.life);
        output.putInt("shake", this.shakeTime);
        output.putBoolean("inGround", this.inGround);
        output.putInt("pickup", this.pickup.ordinal());
        output.putInt("PierceLevel", this.pierceLevel);
        output.putBoolean("NoPhysics", this.noPhysics);
        if (!this.pickupItemStack.isEmpty()) {
            output.store("item", ItemStack.CODEC, this.pickupItemStack);
        }
        if (this.firedFromWeapon != null && !this.firedFromWeapon.isEmpty()) {
            output.store("weapon", ItemStack.CODEC, this.firedFromWeapon);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.life = input.getIntOr("life", 0);
        this.shakeTime = input.getIntOr("shake", 0);
        this.inGround = input.getBooleanOr("inGround", false);
        this.pickup = Pickup.byOrdinal(input.getIntOr("pickup", 0));
        this.pierceLevel = (byte) input.getIntOr("PierceLevel", 0);
        this.noPhysics = input.getBooleanOr("NoPhysics", false);
        this.pickupItemStack = input.read("item", ItemStack.CODEC).orElseGet(this::getDefaultPickupItem);
        this.firedFromWeapon = input.read("weapon", ItemStack.CODEC).orElse(null);
    }
}
