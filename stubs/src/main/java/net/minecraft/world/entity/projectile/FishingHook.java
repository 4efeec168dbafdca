// Stand-in for Minecraft's FishingHook (the game is not available here): only what this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class FishingHook extends Projectile {
    private Entity hookedIn;
    private boolean landed;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
    }

    /** Cast by the player: starts at the eyes, flies along the look, and becomes the player's {@code fishing} hook. */
    public FishingHook(Player player, Level level, int luck, int lureSpeed) {
        this(EntityType.FISHING_BOBBER, level);
        this.setOwner(player);
        this.setPos(player.getX(), player.getEyeY(), player.getZ());
        Vec3 look = player.getLookAngle();
        this.setDeltaMovement(look.scale(0.6));
        this.faceMotion(look);
        player.fishing = this;
    }

    public Player getPlayerOwner() {
        return this.getOwner() instanceof Player player ? player : null;
    }

    /** Flies with gravity until it hooks an entity, lands on a block or floats on water; gone when its player is. */
    @Override
    public void tick() {
        super.tick();
        Player owner = this.getPlayerOwner();
        // Only a missing or dead owner ends the hook, unlike Minecraft, which also removes it when
        // the rod is no longer held or the owner is over 32 blocks away.
        if (!this.level().isClientSide() && (owner == null || !owner.isAlive())) {
            this.discard();
            return;
        }
        if (this.hookedIn != null) {
            if (this.hookedIn.isRemoved()) {
                this.hookedIn = null;
            } else {
                this.setPos(this.hookedIn.getX(), this.hookedIn.getY(0.8), this.hookedIn.getZ());
            }
            return;
        }
        // Floats still with no bites or catches, unlike Minecraft's bobbing and fish timers.
        if (this.isInWater()) {
            this.setDeltaMovement(Vec3.ZERO);
            return;
        }
        if (this.landed) {
            return;
        }
        HitResult hit = this.findHitOnMove();
        if (hit.getType() != HitResult.Type.MISS) {
            this.setPos(hit.getLocation());
            this.onHit(hit);
            this.setDeltaMovement(Vec3.ZERO);
            this.landed = hit.getType() == HitResult.Type.BLOCK;
            return;
        }
        Vec3 motion = this.getDeltaMovement();
        this.setPos(this.position().add(motion));
        this.setDeltaMovement(motion.scale(0.92).add(0.0, -this.getGravity(), 0.0));
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        this.hookedIn = result.getEntity();
    }

    @Override
    protected void remove() {
        super.remove();
        Player owner = this.getPlayerOwner();
        if (owner != null && owner.fishing == this) {
            owner.fishing = null;
        }
    }
}
