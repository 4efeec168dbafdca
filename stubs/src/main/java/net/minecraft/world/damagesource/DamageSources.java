// Stand-in for Minecraft's DamageSources (the game is not available here): only what this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

/** Makes the damage sources the mod asks for; one per level (reach through Level/Entity.damageSources()). */
public class DamageSources {
    private static final DamageType PLAIN = new DamageType(Set.of());
    private static final DamageType PROJECTILE = new DamageType(Set.of(DamageTypeTags.IS_PROJECTILE));

    public DamageSource generic() {
        return new DamageSource(PLAIN);
    }

    public DamageSource genericKill() {
        return new DamageSource(PLAIN);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(PLAIN, player, player);
    }

    public DamageSource trident(Entity trident, @Nullable Entity owner) {
        return new DamageSource(PROJECTILE, trident, owner);
    }

    /** Stand-in helper (used by LightningBolt). */
    public DamageSource lightningBolt() {
        return new DamageSource(PLAIN);
    }
}
