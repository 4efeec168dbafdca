// Stand-in for Minecraft's KineticWeapon (the game is not available here): only what this mod calls.
package net.minecraft.world.item.component;

import java.util.Optional;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A held charge attack. Speeds are in blocks per second (motion per tick times 20), measured along the attacker's look.
 * Each use tick after delayTicks, living entities within REACH blocks ahead are checked; an entity is touched again
 * only after contactCooldownTicks. Damage = relative speed times damageMultiplier. The stand-in has no riding, so the
 * dismount conditions have nothing to act on.
 */
public record KineticWeapon(int contactCooldownTicks, int delayTicks, KineticWeapon.Condition dismountConditions,
                            KineticWeapon.Condition knockbackConditions, KineticWeapon.Condition damageConditions,
                            float forwardMovement, float damageMultiplier, Optional<Holder<SoundEvent>> sound,
                            Optional<Holder<SoundEvent>> hitSound) {
    private static final double REACH = 3.0;

    public void makeSound(Entity entity) {
        sound.ifPresent(s -> entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), s,
                entity.getSoundSource(), 1.0F, 1.0F));
    }

    public void damageEntities(ItemStack stack, int remainingUseDuration, LivingEntity attacker, EquipmentSlot slot) {
        int activeTicks = stack.getUseDuration(attacker) - remainingUseDuration - delayTicks;
        if (activeTicks < 0 || !(attacker.level() instanceof ServerLevel level)) {
            return;
        }
        if (attacker.recentKineticEnemies == null) {
            attacker.recentKineticEnemies = new Object2LongOpenHashMap<>();
        }
        Object2LongMap<Entity> recent = attacker.recentKineticEnemies;
        long now = level.getGameTime();

        Vec3 look = attacker.getLookAngle();
        double attackerSpeed = attacker.getDeltaMovement().dot(look) * 20.0;
        AABB reach = attacker.getBoundingBox().expandTowards(look.scale(REACH)).inflate(0.5);
        boolean hitAny = false;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, reach, e -> e != attacker && e.isAlive())) {
            if (recent.containsKey(target) && now - recent.getLong(target) < contactCooldownTicks) {
                continue;
            }
            double relativeSpeed = attackerSpeed - target.getDeltaMovement().dot(look) * 20.0;
            boolean touched = false;
            if (knockbackConditions.test(activeTicks, attackerSpeed, relativeSpeed)) {
                target.knockback(0.5, -look.x, -look.z);
                touched = true;
            }
            if (damageConditions.test(activeTicks, attackerSpeed, relativeSpeed)) {
                DamageSource source = attacker instanceof Player player
                        ? level.damageSources().playerAttack(player)
                        : level.damageSources().generic();
                target.hurtServer(level, source, (float) (relativeSpeed * damageMultiplier));
                touched = true;
            }
            if (touched) {
                recent.put(target, now);
                hitAny = true;
            }
        }
        if (hitAny) {
            hitSound.ifPresent(s -> level.playSound(null, attacker.getX(), attacker.getY(), attacker.getZ(), s,
                    attacker.getSoundSource(), 1.0F, 1.0F));
        }
    }

    /** Holds while the attack has lasted at most maxDurationTicks and the chosen speed is at least minSpeed. */
    public record Condition(int maxDurationTicks, float minSpeed, boolean relativeSpeed) {
        public static Condition ofAttackerSpeed(int maxDurationTicks, float minSpeed) {
            return new Condition(maxDurationTicks, minSpeed, false);
        }

        public static Condition ofRelativeSpeed(int maxDurationTicks, float minSpeed) {
            return new Condition(maxDurationTicks, minSpeed, true);
        }

        boolean test(int activeTicks, double attackerSpeed, double relative) {
            return activeTicks <= maxDurationTicks && (relativeSpeed ? relative : attackerSpeed) >= minSpeed;
        }
    }
}
