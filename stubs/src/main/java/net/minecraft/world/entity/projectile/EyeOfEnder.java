// Stand-in for Minecraft's EyeOfEnder (the game is not available here): only what this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class EyeOfEnder extends Entity {
    private static final int LIFE_TICKS = 80;

    private ItemStack item = ItemStack.EMPTY;
    private Vec3 target;
    private int life;

    public EyeOfEnder(EntityType<? extends EyeOfEnder> type, Level level) {
        super(type, level);
    }

    public EyeOfEnder(Level level, double x, double y, double z) {
        this(EntityType.EYE_OF_ENDER, level);
        this.setPos(x, y, z);
    }

    public void setItem(ItemStack item) {
        this.item = item.copyWithCount(1);
    }

    /** Heads for the target: at most 12 blocks along its horizontal direction, rising 8 blocks. */
    public void signalTo(Vec3 target) {
        Vec3 flat = new Vec3(target.x - this.getX(), 0.0, target.z - this.getZ());
        double distance = flat.length();
        Vec3 step = distance > 12.0 ? flat.scale(12.0 / distance) : flat;
        this.target = new Vec3(this.getX() + step.x, this.getY() + 8.0, this.getZ() + step.z);
        this.life = 0;
    }

    /** Drifts toward its target for 80 ticks, then drops its item on the server and is gone. */
    @Override
    public void tick() {
        super.tick();
        if (this.target != null) {
            Vec3 toTarget = this.target.subtract(this.position());
            double distance = toTarget.length();
            Vec3 move = distance > 0.25 ? toTarget.scale(0.25 / distance) : toTarget;
            this.setDeltaMovement(move);
            this.setPos(this.position().add(move));
        }
        if (!this.level().isClientSide() && ++this.life > LIFE_TICKS) {
            if (!this.item.isEmpty()) {
                this.level().addFreshEntity(new ItemEntity(this.level(), this.getX(), this.getY(), this.getZ(), this.item));
            }
            this.discard();
        }
    }
}
