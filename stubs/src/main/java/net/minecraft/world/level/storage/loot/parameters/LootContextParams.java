// Stand-in for Minecraft's LootContextParams (the game is not available here): only what this mod calls.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Each key here is an empty object with no name, so two keys are told apart only by identity,
 * unlike the game's keys, which each carry a name.
 */
public class LootContextParams {
    public static final LootContextParam<Entity> THIS_ENTITY = new LootContextParam<>();
    public static final LootContextParam<Vec3> ORIGIN = new LootContextParam<>();
    public static final LootContextParam<DamageSource> DAMAGE_SOURCE = new LootContextParam<>();
    public static final LootContextParam<Entity> ATTACKING_ENTITY = new LootContextParam<>();
    public static final LootContextParam<Entity> DIRECT_ATTACKING_ENTITY = new LootContextParam<>();
    public static final LootContextParam<Player> LAST_DAMAGE_PLAYER = new LootContextParam<>();
}
