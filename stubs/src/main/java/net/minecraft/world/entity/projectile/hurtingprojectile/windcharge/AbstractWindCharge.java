// Stand-in for Minecraft's AbstractWindCharge (the game is not available here): only what this mod calls.
package net.minecraft.world.entity.projectile.hurtingprojectile.windcharge;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public abstract class AbstractWindCharge extends Projectile {
    protected AbstractWindCharge(EntityType<? extends AbstractWindCharge> type, Level level) {
        super(type, level);
    }

    /** Flies straight by its motion (no gravity); the first entity or block met is hit and the charge is removed on the server. */
    @Override
    public void tick() {
        super.tick();
        HitResult hit = this.findHitOnMove();
        if (hit.getType() != HitResult.Type.MISS) {
            this.setPos(hit.getLocation());
            this.onHit(hit);
            if (!this.level().isClientSide()) {
                this.discard();
            }
            return;
        }
        this.setPos(this.position().add(this.getDeltaMovement()));
        if (this.tickCount > 100 && !this.level().isClientSide()) {
            this.discard();
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
    }
}
