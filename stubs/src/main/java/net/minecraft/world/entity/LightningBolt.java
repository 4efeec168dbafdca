// Stand-in for Minecraft's LightningBolt (the game is not available here): only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class LightningBolt extends Entity {
    private static final float DAMAGE = 5.0F;

    private ServerPlayer cause;
    private boolean struck;
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setCause(ServerPlayer cause) {
        this.cause = cause;
    }

    public ServerPlayer getCause() {
        return this.cause;
    }

    /** First server tick: strikes (5 damage to every entity within 3 blocks, up to 6 above); gone two ticks later. */
    @Override
    public void tick() {
        super.tick();
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (!this.struck) {
            this.struck = true;
            DamageSource source = this.damageSources().lightningBolt();
            AABB area = new AABB(this.getX() - 3.0, this.getY() - 3.0, this.getZ() - 3.0, this.getX() + 3.0, this.getY() + 9.0, this.getZ() + 3.0);
            for (Entity entity : serverLevel.getEntities(this, area)) {
                if (entity.isAlive()) {
                    entity.hurtServer(serverLevel, source, DAMAGE);
                }
            }
        }
        if (--this.life < 0) {
            this.discard();
        }
    }
}
