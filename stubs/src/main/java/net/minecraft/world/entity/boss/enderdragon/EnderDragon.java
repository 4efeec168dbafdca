// Stand-in for Minecraft's EnderDragon (the game is not available here): only what this mod calls.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhaseManager;
import net.minecraft.world.level.Level;

public class EnderDragon extends LivingEntity {
    private static final int DEATH_TICKS = 200;

    private final EnderDragonPhaseManager phaseManager = new EnderDragonPhaseManager();
    private final EnderDragonPart[] subEntities;
    public int dragonDeathTime;

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        this.setAttributeBaseValue(Attributes.MAX_HEALTH, 200.0);
        this.setHealth(200.0F);
        this.setNoGravity(true);
        this.subEntities = new EnderDragonPart[] {
                new EnderDragonPart(this, "head", 1.0F, 1.0F),
                new EnderDragonPart(this, "body", 5.0F, 3.0F)
        };
    }

    public EnderDragonPhaseManager getPhaseManager() {
        return this.phaseManager;
    }

    public EnderDragonPart[] getSubEntities() {
        return this.subEntities;
    }

    /** Parts follow the dragon; in the DYING phase the dragon is removed after 200 ticks (on the server). */
    @Override
    public void tick() {
        super.tick();
        for (EnderDragonPart part : this.subEntities) {
            part.setPos(this.getX(), this.getY() + ("head".equals(part.name) ? 3.0 : 1.0), this.getZ());
        }
        if (this.phaseManager.getCurrentPhase() == EnderDragonPhase.DYING) {
            this.dragonDeathTime++;
            if (this.dragonDeathTime >= DEATH_TICKS && !this.level().isClientSide()) {
                this.discard();
            }
        }
    }

    /** The dragon's death runs through the DYING phase, not the 20-tick fall. */
    @Override
    protected void tickDeath() {
        if (this.phaseManager.getCurrentPhase() != EnderDragonPhase.DYING) {
            this.phaseManager.setPhase(EnderDragonPhase.DYING);
        }
    }
}
