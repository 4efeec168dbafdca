// Stand-in for NeoForge's LivingShieldBlockEvent (the loader is not available here): only what this mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

/** Posted when a living entity's raised shield meets an attack. */
public class LivingShieldBlockEvent extends Event {
    private final LivingEntity entity;
    private final DamageSource source;
    private final float blockedDamage;
    private final boolean blocked;
    private float shieldDamage;

    public LivingShieldBlockEvent(LivingEntity entity, DamageSource source, float blockedDamage, boolean blocked) {
        this.entity = entity;
        this.source = source;
        this.blockedDamage = blockedDamage;
        this.blocked = blocked;
        this.shieldDamage = blockedDamage;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public DamageSource getDamageSource() {
        return source;
    }

    public float getBlockedDamage() {
        return blockedDamage;
    }

    public boolean getBlocked() {
        return blocked;
    }

    public float getShieldDamage() {
        return shieldDamage;
    }

    public void setShieldDamage(float shieldDamage) {
        this.shieldDamage = shieldDamage;
    }
}
