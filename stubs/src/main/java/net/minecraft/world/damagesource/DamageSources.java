// Stand-in for Minecraft's DamageSources (the game is not available here): only what this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

/** Makes the damage sources the mod asks for; one per level (reach through Level/Entity.damageSources()). */
public class DamageSources {
    private static final DamageType GENERIC = new DamageType("generic", Set.of());
    private static final DamageType PLAYER_ATTACK = new DamageType("player", Set.of());
    private static final DamageType TRIDENT = new DamageType("trident", Set.of(DamageTypeTags.IS_PROJECTILE));
    private static final DamageType LIGHTNING_BOLT = new DamageType("lightning_bolt", Set.of());

    public DamageSources() {
    }

    public DamageSource generic() {
        return new DamageSource(GENERIC);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(PLAYER_ATTACK, player, player);
    }

    public DamageSource trident(Entity trident, @Nullable Entity owner) {
        return new DamageSource(TRIDENT, trident, owner);
    }

    /** Stand-in helper (used by LightningBolt). */
    public DamageSource lightningBolt() {
        return new DamageSource(LIGHTNING_BOLT);
    }
}
