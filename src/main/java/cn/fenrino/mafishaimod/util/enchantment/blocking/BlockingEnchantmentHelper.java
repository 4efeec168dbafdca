/*
 * Decides whether an item carries the blocking enchantment and whether a given hit can be blocked,
 * then applies what a successful block costs the blocker. The public checks are independent of one
 * another and share no state, while consumeBlockingItem and playBlockSound act on a block.
 * Consuming wears down a damageable item or shrinks a non-damageable stack. For a
 * CarriedEntityItem it instead subtracts the blocked damage from the carried creature's stored
 * health, playing that creature's hurt or death sound read from a throwaway copy rebuilt from NBT.
 * A death hands the stack to CarriedEntityDeathHandler, which empties it after a delay.
 */
package cn.fenrino.mafishaimod.util.enchantment.blocking;

import cn.fenrino.mafishaimod.component.CarriedEntityData;
import cn.fenrino.mafishaimod.component.ModDataComponents;
import cn.fenrino.mafishaimod.enchantment.ModEnchantments;
import cn.fenrino.mafishaimod.item.CarriedEntityItem;
import cn.fenrino.mafishaimod.network.packet.CarriedEntityAnimationS2CPacket;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 格挡附魔辅助类
 * 处理格挡附魔的核心逻辑
 */
public class BlockingEnchantmentHelper {

    /**
     * 格挡延迟时间(秒)
     */
    public static final float BLOCK_DELAY_SECONDS = 0.25f;
    /**
     * 格挡延迟时间(游戏刻, 20 tick = 1 second)
     */
    public static final int BLOCK_DELAY_TICKS = (int) (BLOCK_DELAY_SECONDS * 20);  // 5 ticks

    /**
     * 物品使用持续时间(ticks)
     */
    public static final int USE_DURATION = 72000;

    /**
     * 格挡角度 (90度 = PI/2 弧度)
     */
    public static final double BLOCKING_ANGLE = Math.PI / 2.0;

    /**
     * 检查物品是否拥有格挡附魔
     * 支持魔咒之书和物品上的附魔
     */
    public static boolean hasBlockingEnchantment(ItemStack stack, LivingEntity entity) {
        // An empty stack or a missing entity or level yields false before any registry lookup,
        // because the lookup needs the entity's level.
        if (stack.isEmpty() || entity == null || entity.level() == null) {
            return false;
        }

        // Resolves the mod's enchantment key against the level's registries; lookupOrThrow throws
        // only if the enchantment registry itself is absent, while an unregistered key just gives
        // an empty Optional.
        RegistryAccess registryAccess = entity.level().registryAccess();
        Optional<Holder.Reference<Enchantment>> enchantmentHolder = registryAccess
                .lookupOrThrow(Registries.ENCHANTMENT)
                .get(ModEnchantments.BLOCKING);

        // If the enchantment is not registered, no item can have it, so the answer is false
        // without inspecting the stack.
        if (enchantmentHolder.isEmpty()) {
            return false;
        }

        // 检查物品上的附魔
        if (stack.getEnchantmentLevel(enchantmentHolder.get()) > 0) {
            // Applied enchantments are checked first, and any level of 1 or more counts.
            return true;
        }

        // 检查魔咒之书上的存储附魔
        ItemEnchantments storedEnchantments = stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        return storedEnchantments.getLevel(enchantmentHolder.get()) > 0;
    }

    /**
     * 检查物品是否拥有格挡附魔(不需要entity参数的重载版本)
     */
    public static boolean hasBlockingEnchantmentFromStack(ItemStack stack) {
        // Needs no registry access because it compares each holder's key with the enchantment key,
        // so it works where no entity or level is at hand.
        if (stack.isEmpty()) {
            return false;
        }
        // 先检查 tag 附魔
        ItemEnchantments enchantments = stack.getTagEnchantments();
        // holder.is matches by resource key, and the level check excludes any entry recorded at
        // level 0.
        for (Holder<Enchantment> holder : enchantments.keySet()) {
            if (holder.is(ModEnchantments.BLOCKING) && enchantments.getLevel(holder) > 0) {
                return true;
            }
        }
        // 再检查 Component 存储附魔（魔咒之书）
        ItemEnchantments storedEnchantments = stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        // Same scan over the stored enchantments, which is where enchanted books hold theirs.
        for (Holder<Enchantment> holder : storedEnchantments.keySet()) {
            if (holder.is(ModEnchantments.BLOCKING) && storedEnchantments.getLevel(holder) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查格挡延迟时间是否已过
     * @param stack 使用物品
     * @param remainingTicks 剩余使用时间
     * @return true如果延迟已过,可以格挡
     */
    public static boolean isBlockingDelayPassed(ItemStack stack, LivingEntity entity, int remainingTicks) {
        // Elapsed use time is the item's full use duration minus what is left. With a 72000-tick
        // duration, remainingTicks 71996 means 4 ticks used and returns false; 71995 means 5 used,
        // which meets BLOCK_DELAY_TICKS and returns true.
        int totalDuration = stack.getItem().getUseDuration(stack, entity);
        int usedTicks = totalDuration - remainingTicks;
        return usedTicks >= BLOCK_DELAY_TICKS;
    }

    /**
     * 判断是否应该格挡伤害
     * @param source 伤害来源
     * @param entity 格挡的实体
     * @return true如果应该格挡
     */
    public static boolean canBlockDamage(DamageSource source, LivingEntity entity) {
        // 检查是否是穿透箭(穿透箭无法被格挡)
        if (source.getDirectEntity() instanceof AbstractArrow arrow) {
            // Only arrows with a pierce level above 0 are refused here; ordinary arrows go on to
            // the tag and angle checks.
            if (arrow.getPierceLevel() > 0) {
                return false; // 穿透箭无法格挡
            }
        }

        // 检查类型标签
        if (source.is(DamageTypeTags.BYPASSES_SHIELD)) {
            // Damage types tagged as bypassing shields are never blocked, whatever the facing.
            return false;
        }

        // 检查角度
        Vec3 sourcePos = source.getSourcePosition();
        // A source with no position cannot be placed relative to the entity, so it falls through
        // to false.
        if (sourcePos != null) {
            // Pitch is fixed at 0 and the head's yaw is used, so the facing vector is horizontal
            // and follows where the head points rather than the body.
            Vec3 rotation = entity.calculateViewVector(0.0F, entity.getYHeadRot());
            Vec3 fromPos = sourcePos.subtract(entity.position());

            // 只在水平面上计算角度
            fromPos = new Vec3(fromPos.x, 0.0, fromPos.z).normalize();
            // The direction to the source is flattened and normalized so height differences do not
            // widen the angle; acos of the dot product of two unit vectors gives the angle between
            // them in radians.
            double angle = Math.acos(fromPos.dot(rotation));

            // PI/2 accepts the whole front half. Facing east, a source due east gives dot 1 and
            // angle 0 (blocked); one due north gives dot 0 and exactly PI/2 (blocked, since the
            // test is <=); one due west gives dot -1 and PI (not blocked).
            return angle <= BLOCKING_ANGLE;
        }

        return false;
    }

    /**
     * 消耗格挡物品（兼容有限耐久和特殊物品，格挡伤害量按 1 计算）
     * @param stack 格挡使用的物品
     * @param entity 使用者
     * @param level 世界
     * @param hand 使用的手
     */
    public static void consumeBlockingItem(ItemStack stack, LivingEntity entity, Level level, InteractionHand hand) {
        // Counts the blocked hit as 1 damage with no source. This matters only for
        // CarriedEntityItem stacks, where it removes 1 health and the hurt sound is looked up with
        // a null source.
        consumeBlockingItem(stack, entity, level, hand, 1.0f, null);
    }

    /**
     * 消耗格挡物品（兼容有限耐久和特殊物品）
     * @param stack 格挡使用的物品
     * @param entity 使用者
     * @param level 世界
     * @param hand 使用的手
     * @param damage 格挡的伤害量（用于扣血戒指）
     * @param damageSource 伤害来源（用于音效和战利品）
     */
    public static void consumeBlockingItem(ItemStack stack, LivingEntity entity, Level level, InteractionHand hand, float damage, DamageSource damageSource) {
        // Only players pay for blocking, and players with infinite materials (creative mode) pay
        // nothing.
        if (!(entity instanceof Player player) || player.hasInfiniteMaterials()) {
            return;
        }

        // 特殊处理现世格挡戒指 - 不消耗，而是扣血
        if (stack.getItem() instanceof CarriedEntityItem) {
            // Carried-entity items are never worn down or shrunk; the blocked damage is taken from
            // the stored creature's health instead.
            consumeCarriedEntityHealth(stack, player, level, hand, damage, damageSource);
            return;
        }

        // Damageable items lose exactly 1 durability per block, no matter how much damage was
        // blocked.
        if (stack.isDamageableItem()) {
            // 有耐久度的物品(如盾牌) - 应用耐久损耗和物品损坏效果
            if (level instanceof ServerLevel serverLevel) {
                // Durability is applied only on the server. The callback runs when the item
                // breaks: it reports the broken item in the slot matching the hand and ends the
                // use, so the player is no longer blocking with an empty hand.
                stack.hurtAndBreak(1, serverLevel, entity, (item) ->
                {
                    entity.onEquippedItemBroken(
                            item,
                            hand == InteractionHand.MAIN_HAND
                                    ? EquipmentSlot.MAINHAND
                                    : EquipmentSlot.OFFHAND
                    );
                    player.stopUsingItem();
                });
            }
        } else {
            // 无耐久度的物品 - 直接消耗
            stack.shrink(1);
            // A non-damageable stack loses one item per block; once the last is gone the use
            // stops, since nothing is left to block with.
            if (stack.isEmpty()) {
                player.stopUsingItem();
            }
        }
    }

    /**
     * 消耗现世格挡戒指体力（减少格挡的伤害量）
     */
    private static void consumeCarriedEntityHealth(ItemStack stack, Player player, Level level, InteractionHand hand, float damage, DamageSource damageSource) {
        // A carried-entity item without its data component has no health to reduce, so nothing
        // happens.
        CarriedEntityData carriedData = stack.get(ModDataComponents.CARRIED_ENTITY.get());
        if (carriedData == null) {
            return;
        }

        // With 10 stored health, blocking 4 damage leaves 6 and takes the hurt branch. Blocking 12
        // gives -2, and any result at or below 0 takes the death branch.
        float newHealth = carriedData.currentHealth() - damage;

        // The death branch acts only on the server; on a client the stored health is left
        // unchanged here.
        if (newHealth <= 0) {
            // 生物死亡
            if (level instanceof ServerLevel serverLevel) {
                // 临时生成实体以获取音效和音调
                net.minecraft.world.entity.Entity tempEntity = net.minecraft.world.entity.EntityType.loadEntityRecursive(
                        carriedData.entityNbt(),
                        serverLevel,
                        net.minecraft.world.entity.EntitySpawnReason.LOAD,
                        e -> e
                );

                // 播放死亡音效
                net.minecraft.sounds.SoundEvent deathSound = net.minecraft.sounds.SoundEvents.GENERIC_DEATH;
                float soundVolume = 1.0F;
                float pitch = 1.0F;

                // The copy is loaded from NBT only to read its death sound, volume and voice
                // pitch. If it fails to load or is not a living entity, the generic death sound at
                // volume and pitch 1 is used.
                if (tempEntity instanceof net.minecraft.world.entity.LivingEntity livingEntity) {
                    deathSound = getEntityDeathSound(livingEntity);
                    soundVolume = getEntitySoundVolume(livingEntity);
                    pitch = livingEntity.getVoicePitch();
                }

                // The reflective lookup can return null for a creature with no death sound, and
                // then no sound plays.
                if (deathSound != null) {
                    serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
                            deathSound, net.minecraft.sounds.SoundSource.PLAYERS,
                            soundVolume, pitch);
                }

                // 发送动画表明死亡
                CarriedEntityAnimationS2CPacket packet = new CarriedEntityAnimationS2CPacket(carriedData.uniqueId(), CarriedEntityAnimationS2CPacket.ANIMATION_DEATH);
                // Goes to the player and every player tracking them, so all nearby clients can
                // show the death animation for the carried entity's id. A cleanup is then
                // scheduled 20 ticks (one second) later to drop loot and empty the hand.
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, packet);

                // 延迟掉落物品和移除组件
                CarriedEntityDeathHandler.scheduleDeathCleanup(player, serverLevel, stack, hand, carriedData, damageSource, 20);

                // 清理临时实体
                if (tempEntity != null) {
                    // The copy was never added to the world; discarding it once its sound data has
                    // been read keeps it from lingering.
                    tempEntity.discard();
                }
            }
        } else {
            // 更新体力
            CarriedEntityData newData = new CarriedEntityData(
                    carriedData.entityNbt(),
                    carriedData.entityTypeName(),
                    carriedData.entityTypeId(),
                    carriedData.entityWidth(),
                    carriedData.entityHeight(),
                    carriedData.uniqueId(),
                    carriedData.customName(),
                    newHealth,
                    carriedData.maxHealth()
            );
            // A new record with only the health changed replaces the component. This write happens
            // on client and server alike, while the sound and animation that follow run only on
            // the server.
            stack.set(ModDataComponents.CARRIED_ENTITY.get(), newData);

            // 播放受伤音效和动画
            if (level instanceof ServerLevel serverLevel) {
                // 临时生成实体以获取音效和音调
                net.minecraft.world.entity.Entity tempEntity = net.minecraft.world.entity.EntityType.loadEntityRecursive(
                        carriedData.entityNbt(),
                        serverLevel,
                        net.minecraft.world.entity.EntitySpawnReason.LOAD,
                        e -> e
                );

                // 播放受伤音效
                net.minecraft.sounds.SoundEvent hurtSound = net.minecraft.sounds.SoundEvents.GENERIC_HURT;
                float soundVolume = 1.0F;
                float pitch = 1.0F;

                // As in the death branch, an unloadable or non-living copy falls back to the
                // generic hurt sound. The damage source is passed so that creatures whose hurt
                // sound depends on the source pick the matching one.
                if (tempEntity instanceof net.minecraft.world.entity.LivingEntity livingEntity) {
                    hurtSound = getEntityHurtSound(livingEntity, damageSource);
                    soundVolume = getEntitySoundVolume(livingEntity);
                    pitch = livingEntity.getVoicePitch();
                }

                if (hurtSound != null) {
                    serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
                            hurtSound, net.minecraft.sounds.SoundSource.PLAYERS, soundVolume, pitch);
                }

                // 发送动画表明受伤
                CarriedEntityAnimationS2CPacket packet = new CarriedEntityAnimationS2CPacket(carriedData.uniqueId(), CarriedEntityAnimationS2CPacket.ANIMATION_HURT);
                // Broadcasts the hurt animation to the player and everyone tracking them.
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, packet);

                // 清理临时实体
                if (tempEntity != null) {
                    tempEntity.discard();
                }
            }
        }
    }

    /**
     * 获取实体的音量
     */
    private static float getEntitySoundVolume(net.minecraft.world.entity.LivingEntity entity) {
        // Calls the protected sound-volume method through reflection, and invoke dispatches to the
        // creature's own override. Any failure to find or call the method yields volume 1.
        try {
            java.lang.reflect.Method method = net.minecraft.world.entity.LivingEntity.class.getDeclaredMethod("getSoundVolume");
            method.setAccessible(true);
            return (float) method.invoke(entity);
        } catch (Exception e) {
            return 1.0F;
        }
    }

    /**
     * 获取实体的受伤音效
     */
    private static net.minecraft.sounds.SoundEvent getEntityHurtSound(net.minecraft.world.entity.LivingEntity entity,
                                                                        net.minecraft.world.damagesource.DamageSource damageSource) {
        // Looks up the hurt sound the same way, passing the damage source, which may be null. Any
        // reflection failure returns the generic hurt sound.
        try {
            java.lang.reflect.Method method = net.minecraft.world.entity.LivingEntity.class.getDeclaredMethod("getHurtSound", net.minecraft.world.damagesource.DamageSource.class);
            method.setAccessible(true);
            return (net.minecraft.sounds.SoundEvent) method.invoke(entity, damageSource);
        } catch (Exception e) {
            return net.minecraft.sounds.SoundEvents.GENERIC_HURT;
        }
    }

    /**
     * 获取实体的死亡音效
     */
    private static net.minecraft.sounds.SoundEvent getEntityDeathSound(net.minecraft.world.entity.LivingEntity entity) {
        // Looks up the death sound reflectively; any reflection failure returns the generic death
        // sound.
        try {
            java.lang.reflect.Method method = net.minecraft.world.entity.LivingEntity.class.getDeclaredMethod("getDeathSound");
            method.setAccessible(true);
            return (net.minecraft.sounds.SoundEvent) method.invoke(entity);
        } catch (Exception e) {
            return net.minecraft.sounds.SoundEvents.GENERIC_DEATH;
        }
    }

    /**
     * 掉落生物的战利品
     */
    private static void dropCarriedEntityLoot(Player player, ServerLevel serverLevel, CarriedEntityData carriedData, DamageSource damageSource) {
        // 临时生成实体以获取掉落物
        net.minecraft.world.entity.Entity tempEntity = net.minecraft.world.entity.EntityType.loadEntityRecursive(
                carriedData.entityNbt(),
                serverLevel,
                net.minecraft.world.entity.EntitySpawnReason.LOAD,
                e -> e
        );

        if (tempEntity instanceof net.minecraft.world.entity.LivingEntity livingEntity) {
            // 获取实体类型的默认战利品表
            net.minecraft.world.entity.EntityType<?> entityType = livingEntity.getType();
            java.util.Optional<net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable>> lootTableKeyOpt = entityType.getDefaultLootTable();

            if (lootTableKeyOpt.isPresent()) {
                net.minecraft.world.level.storage.loot.LootTable lootTable = serverLevel.getServer().reloadableRegistries().getLootTable(lootTableKeyOpt.get());

                // 构建战利品参数
                net.minecraft.world.level.storage.loot.LootParams.Builder lootParamsBuilder = new net.minecraft.world.level.storage.loot.LootParams.Builder(serverLevel)
                        .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, livingEntity)
                        .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, player.position())
                        .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.DAMAGE_SOURCE,
                                damageSource != null ? damageSource : serverLevel.damageSources().generic())
                        .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ATTACKING_ENTITY,
                                damageSource != null ? damageSource.getEntity() : null)
                        .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.DIRECT_ATTACKING_ENTITY,
                                damageSource != null ? damageSource.getDirectEntity() : null)
                        .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.LAST_DAMAGE_PLAYER, player);

                net.minecraft.world.level.storage.loot.LootParams lootParams = lootParamsBuilder.create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.ENTITY);

                // 生成并掉落物品
                lootTable.getRandomItems(lootParams).forEach(itemStack -> {
                    player.drop(itemStack, true, false);
                });
            }
        }

        // 清理临时实体
        if (tempEntity != null) {
            tempEntity.discard();
        }
    }

    /**
     * 播放格挡音效
     * @param level 世界
     * @param entity 格挡的实体
     */
    public static void playBlockSound(Level level, LivingEntity entity) {
        // Plays at the entity's position in its own sound category, with pitch spread evenly
        // between 0.8 and 1.2. On the server, the null player argument means every nearby player
        // hears it.
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.SHIELD_BLOCK, entity.getSoundSource(),
                1.0F, 0.8F + level.random.nextFloat() * 0.4F);
    }
}
