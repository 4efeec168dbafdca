/*
 * Lets a carried entity act as a shield. When a player on the server blocks with a
 * CarriedEntityItem in use, the blocked damage comes off the entity's stored health. If health
 * stays above zero, a new CarriedEntityData is written to the stack, the entity's hurt sound plays
 * and a hurt animation packet goes to the player and everyone tracking them. Otherwise the death
 * sound plays, a death animation is sent and cleanup passes to
 * CarriedEntityDeathHandler.scheduleDeathCleanup. Sounds come from a throwaway entity loaded from
 * the stored NBT, with generic sounds as the fallback.
 */
package cn.fenrino.mafishaimod.event;

import cn.fenrino.mafishaimod.component.CarriedEntityData;
import cn.fenrino.mafishaimod.component.ModDataComponents;
import cn.fenrino.mafishaimod.item.CarriedEntityItem;
import cn.fenrino.mafishaimod.network.packet.CarriedEntityAnimationS2CPacket;
import cn.fenrino.mafishaimod.util.enchantment.blocking.CarriedEntityDeathHandler;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "mafishaimod")
public class OnCarriedEntityShieldBlock {

    @SubscribeEvent
    public static void onShieldBlock(LivingShieldBlockEvent event) {
        LivingEntity blocker = event.getEntity();

        if (!(blocker instanceof Player player)) {
            return;
        }

        if (!(player.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // If the shield did not block, there is no damage for the entity to absorb.
        if (!event.getBlocked()) {
            return;
        }

        // getUseItem is the item currently raised, so this works whichever hand holds it.
        ItemStack useItem = player.getUseItem();
        if (!(useItem.getItem() instanceof CarriedEntityItem)) {
            return;
        }

        CarriedEntityData data = useItem.get(ModDataComponents.CARRIED_ENTITY.get());
        if (data == null) {
            return;
        }

        // An entity with no health left absorbs nothing, and the event keeps its default shield
        // damage.
        if (data.currentHealth() <= 0) {
            return;
        }

        float blockedDamage = event.getBlockedDamage();
        if (blockedDamage <= 0) {
            return;
        }
        InteractionHand hand = player.getUsedItemHand();

        // Stored health 10 with 4 blocked gives 6 and takes the hurt branch; with 12 blocked it
        // gives -2 and takes the death branch.
        float newHealth = data.currentHealth() - blockedDamage;

        if (newHealth <= 0) {
            handleEntityDeath(player, serverLevel, useItem, hand, data, event.getDamageSource());
            // In both branches the item takes no shield durability damage; the entity's health
            // pays instead.
            event.setShieldDamage(0);
        } else {
            // The record is immutable, so a copy with only the health changed replaces the
            // component, which then syncs to clients through STREAM_CODEC.
            CarriedEntityData newData = new CarriedEntityData(
                    data.entityNbt(),
                    data.entityTypeName(),
                    data.entityTypeId(),
                    data.entityWidth(),
                    data.entityHeight(),
                    data.uniqueId(),
                    data.customName(),
                    newHealth,
                    data.maxHealth()
            );

            useItem.set(ModDataComponents.CARRIED_ENTITY.get(), newData);

            // The old data is passed, but only its unchanged NBT is used to pick the sound.
            playEntityHurtSound(player, serverLevel, data, event.getDamageSource());

            CarriedEntityAnimationS2CPacket packet = new CarriedEntityAnimationS2CPacket(data.uniqueId(), CarriedEntityAnimationS2CPacket.ANIMATION_HURT);
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, packet);
            
            event.setShieldDamage(0);
        }
    }

    /**
     * Leaves the stack's data unchanged here; the stack, hand and damage source go to the
     * scheduled cleanup.
     */
    private static void handleEntityDeath(Player player, ServerLevel serverLevel, ItemStack stack, InteractionHand hand,
                                         CarriedEntityData data, DamageSource damageSource) {
        playEntityDeathSound(player, serverLevel, data);

        CarriedEntityAnimationS2CPacket packet = new CarriedEntityAnimationS2CPacket(data.uniqueId(), CarriedEntityAnimationS2CPacket.ANIMATION_DEATH);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, packet);

        CarriedEntityDeathHandler.scheduleDeathCleanup(player, serverLevel, stack, hand, data, damageSource, 20);

    }

    private static void playEntityHurtSound(Player player, ServerLevel serverLevel, CarriedEntityData data, DamageSource damageSource) {
        // The entity is loaded only to ask for its sounds and is never added to the level. A null
        // result from failed NBT leaves the generic sound.
        Entity tempEntity = EntityType.loadEntityRecursive(
                data.entityNbt(),
                serverLevel,
                EntitySpawnReason.LOAD,
                e -> e
        );

        SoundEvent hurtSound = SoundEvents.GENERIC_HURT;
        float volume = 1.0f;
        float pitch = 1.0f;

        if (tempEntity instanceof LivingEntity livingEntity) {
            hurtSound = getEntityHurtSound(livingEntity, damageSource);
            volume = getEntitySoundVolume(livingEntity);
            // getVoicePitch varies a little on each call and is higher for babies.
            pitch = livingEntity.getVoicePitch();
        }

        // Reflection returns null when the entity's sound method does, for example for a silent
        // entity, and then nothing plays.
        if (hurtSound != null) {
            // The sound plays at the player's position because the entity exists only as data on
            // the stack. A null player makes it audible to everyone nearby, including the blocker.
            serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
                    hurtSound, SoundSource.PLAYERS, volume, pitch);
        }

        if (tempEntity != null) {
            tempEntity.discard();
        }
    }

    private static void playEntityDeathSound(Player player, ServerLevel serverLevel, CarriedEntityData data) {
        Entity tempEntity = EntityType.loadEntityRecursive(
                data.entityNbt(),
                serverLevel,
                EntitySpawnReason.LOAD,
                e -> e
        );

        SoundEvent deathSound = SoundEvents.GENERIC_DEATH;
        float volume = 1.0f;
        float pitch = 1.0f;

        if (tempEntity instanceof LivingEntity livingEntity) {
            deathSound = getEntityDeathSound(livingEntity);
            volume = getEntitySoundVolume(livingEntity);
            pitch = livingEntity.getVoicePitch();
        }

        if (deathSound != null) {
            serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
                    deathSound, SoundSource.PLAYERS, volume, pitch);
        }

        if (tempEntity != null) {
            tempEntity.discard();
        }
    }

    private static float getEntitySoundVolume(LivingEntity entity) {
        try {
            // getDeclaredMethod finds LivingEntity's own declaration, and invoke dispatches to the
            // entity's override, so subtype-specific values come back. Any reflection failure
            // gives 1.0.
            Method method = LivingEntity.class.getDeclaredMethod("getSoundVolume");
            method.setAccessible(true);
            return (float) method.invoke(entity);
        } catch (Exception e) {
            return 1.0f;
        }
    }

    private static SoundEvent getEntityHurtSound(LivingEntity entity, DamageSource damageSource) {
        try {
            // Passes the blocking event's damage source, so entities whose hurt sound depends on
            // the source answer accordingly.
            Method method = LivingEntity.class.getDeclaredMethod("getHurtSound", DamageSource.class);
            method.setAccessible(true);
            return (SoundEvent) method.invoke(entity, damageSource);
        } catch (Exception e) {
            return SoundEvents.GENERIC_HURT;
        }
    }

    private static SoundEvent getEntityDeathSound(LivingEntity entity) {
        try {
            Method method = LivingEntity.class.getDeclaredMethod("getDeathSound");
            method.setAccessible(true);
            return (SoundEvent) method.invoke(entity);
        } catch (Exception e) {
            return SoundEvents.GENERIC_DEATH;
        }
    }
}
