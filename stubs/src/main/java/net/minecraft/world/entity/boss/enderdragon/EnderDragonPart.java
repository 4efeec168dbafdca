// Stand-in for Minecraft's EnderDragonPart (the game is not available here): only what this mod calls.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/**
 * Full damage goes straight to the dragon, unlike Minecraft, which reduces hits on parts other
 * than the head.
 */
public class EnderDragonPart extends Entity {
    public final EnderDragon parentMob;
    public final String name;
    private final float width;
    private final float height;

    public EnderDragonPart(EnderDragon parentMob, String name, float width, float height) {
        super(parentMob.getType(), parentMob.level());
        this.parentMob = parentMob;
        this.name = name;
        this.width = width;
        this.height = height;
        this.setPos(parentMob.getX(), parentMob.getY(), parentMob.getZ());
    }

    @Override
    public float getBbWidth() {
        return this.width;
    }

    @Override
    public float getBbHeight() {
        return this.height;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    /** Hits on a part hurt the dragon. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return this.parentMob.hurtServer(level, source, amount);
    }
}
