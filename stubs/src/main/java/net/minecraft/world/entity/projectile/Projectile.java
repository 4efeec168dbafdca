// Stand-in for Minecraft's Projectile (the game is not available here): only what this mod calls.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Entity cachedOwner;
    private UUID ownerUUID;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    // ---- owner ----

    public void setOwner(Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    /** The owner, looked up by UUID in the level when only the UUID is known (after a load). */
    public Entity getOwner() {
        if (this.cachedOwner != null && !this.cachedOwner.isRemoved()) {
            return this.cachedOwner;
        }
        if (this.ownerUUID != null) {
            for (Entity entity : this.level().getAllEntities()) {
                if (this.ownerUUID.equals(entity.getUUID())) {
                    this.cachedOwner = entity;
                    return entity;
                }
            }
        }
        return null;
    }

    public boolean ownedBy(Entity entity) {
        return entity != null && entity.getUUID().equals(this.ownerUUID);
    }

    // ---- shooting ----

    /** Sets the motion to the direction (normalised, with gaussian spread of 0.0075 x inaccuracy) times the speed, and faces it. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).normalize();
        Vec3 motion = dir.add(this.random.nextGaussian() * 0.0075 * inaccuracy,
                this.random.nextGaussian() * 0.0075 * inaccuracy,
                this.random.nextGaussian() * 0.0075 * inaccuracy).scale(velocity);
        this.setDeltaMovement(motion);
        this.faceMotion(motion);
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
    }

    /** Shoots along the pitch/yaw (roll adds to the pitch of the vertical part) and adds the shooter's own motion. */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        double x = -Math.sin(Math.toRadians(yRot)) * Math.cos(Math.toRadians(xRot));
        double y = -Math.sin(Math.toRadians(xRot + roll));
        double z = Math.cos(Math.toRadians(yRot)) * Math.cos(Math.toRadians(xRot));
        this.shoot(x, y, z, velocity, inaccuracy);
        Vec3 shooterMotion = shooter.getDeltaMovement();
        this.setDeltaMovement(this.getDeltaMovement().add(shooterMotion.x, shooter.onGround() ? 0.0 : shooterMotion.y, shooterMotion.z));
    }

    @FunctionalInterface
    public interface ProjectileFactory<T extends Projectile> {
        T create(ServerLevel level, LivingEntity shooter, ItemStack stack);
    }

    /** Creates the projectile, shoots it along the shooter's look, and adds it to the level. */
    public static <T extends Projectile> T spawnProjectileFromRotation(ProjectileFactory<T> factory, ServerLevel level, ItemStack stack,
                                                                       LivingEntity shooter, float roll, float velocity, float inaccuracy) {
        T projectile = factory.create(level, shooter, stack);
        projectile.shootFromRotation(shooter, shooter.getXRot(), shooter.getYRot(), roll, velocity, inaccuracy);
        return spawnProjectile(projectile, level, stack);
    }

    /**
     * Only adds the entity to the level and ignores the stack; Minecraft also applies the stack's
     * projectile-spawned enchantment effects here.
     */
    public static <T extends Projectile> T spawnProjectile(T projectile, ServerLevel level, ItemStack stack) {
        level.addFreshEntity(projectile);
        return projectile;
    }

    /** Turns to face the motion: yaw from the horizontal part, pitch from the rise. */
    protected void faceMotion(Vec3 motion) {
        double horizontal = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        this.setYRot((float) Math.toDegrees(Math.atan2(motion.x, motion.z)));
        this.setXRot((float) Math.toDegrees(Math.atan2(motion.y, horizontal)));
    }

    // ---- hits ----

    protected boolean canHitEntity(Entity target) {
        if (target.isSpectator() || !target.isAlive() || !target.isPickable()) {
            return false;
        }
        Entity owner = this.getOwner();
        // Only the owner itself is refused before the projectile has left it; Minecraft refuses
        // the owner and anything riding in the same vehicle as it.
        return owner == null || this.leftOwner || target != owner;
    }

    /**
     * This stub sends no game event; Minecraft also emits a projectile-landed game event after an
     * entity or block hit.
     */
    protected void onHit(HitResult result) {
        if (result instanceof EntityHitResult entityHit) {
            this.onHitEntity(entityHit);
        } else if (result instanceof BlockHitResult blockHit && result.getType() == HitResult.Type.BLOCK) {
            this.onHitBlock(blockHit);
        }
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    protected void onHitBlock(BlockHitResult result) {
        BlockState state = this.level().getBlockState(result.getBlockPos());
        state.onProjectileHit(this.level(), state, result, this);
    }

    /** Stand-in helper: the nearest hittable entity whose box (grown by 0.3) the segment meets, or null. */
    protected EntityHitResult findNearestEntityHit(Vec3 from, Vec3 to) {
        AABB search = this.getBoundingBox().expandTowards(to.subtract(from)).inflate(1.0);
        EntityHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : this.level().getEntities(this, search)) {
            if (!this.canHitEntity(entity)) {
                continue;
            }
            var hit = entity.getBoundingBox().inflate(0.3).clip(from, to);
            if (hit.isPresent()) {
                double distance = from.distanceToSqr(hit.get());
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new EntityHitResult(entity, hit.get());
                }
            }
        }
        return best;
    }

    /** Stand-in helper: what a move by the current motion meets first: an entity, else a block, else a miss at the end. */
    protected HitResult findHitOnMove() {
        Vec3 from = this.position();
        Vec3 to = from.add(this.getDeltaMovement());
        HitResult blockHit = this.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 end = blockHit.getType() != HitResult.Type.MISS ? blockHit.getLocation() : to;
        EntityHitResult entityHit = this.findNearestEntityHit(from, end);
        return entityHit != null ? entityHit : blockHit;
    }

    @Override
    public void tick() {
        // Minecraft also sends a projectile-shot game event on the first tick, which this stub
        // does not.
        if (!this.leftOwner) {
            Entity owner = this.getOwner();
            // Only the owner's own box, grown by 1, is tested; Minecraft also counts any nearby
            // entity sharing the owner's root vehicle as not yet left.
            this.leftOwner = owner == null || !owner.getBoundingBox().inflate(1.0).intersects(this.getBoundingBox().expandTowards(this.getDeltaMovement()));
        }
        super.tick();
    }

    // ---- save / load ----

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (this.ownerUUID != null) {
            output.store("Owner", UUIDUtil.CODEC, this.ownerUUID);
        }
        output.putBoolean("LeftOwner", this.leftOwner);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.ownerUUID = input.read("Owner", UUIDUtil.CODEC).orElse(null);
        this.cachedOwner = null;
        this.leftOwner = input.getBooleanOr("LeftOwner", false);
    }
}
