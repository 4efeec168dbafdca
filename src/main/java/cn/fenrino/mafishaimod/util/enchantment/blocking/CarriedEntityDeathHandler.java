/*
 * Holds carried creatures that died inside their item for a short countdown, then drops their loot
 * and empties the hand. scheduleDeathCleanup zeroes the stored health, stops the item's use and
 * records a countdown keyed by the creature's unique id. Each tick() call lowers every countdown
 * by one and runs the cleanup for those that reach zero. The cleanup acts only if the recorded
 * hand still holds an item with the same creature id; otherwise the entry is just dropped. All
 * state lives in one static map, which isDying reads and clearAll empties.
 */
package cn.fenrino.mafishaimod.util.enchantment.blocking;

import cn.fenrino.mafishaimod.component.CarriedEntityData;
import cn.fenrino.mafishaimod.component.ModDataComponents;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * 处理现实格挡戒指中生物死亡的延迟清理
 */
public class CarriedEntityDeathHandler {
    /**
     * Keyed by the carried creature's unique id, so scheduling the same creature again replaces
     * its entry and restarts its countdown.
     */
    private static final ConcurrentHashMap<java.util.UUID, DeathData> dyingEntities = new ConcurrentHashMap<>();

    /**
     * Immutable; a countdown advances by putting a new record in place of the old one.
     */
    private record DeathData(Player player, ServerLevel level, ItemStack stack, InteractionHand hand,
                               CarriedEntityData entityData, DamageSource damageSource, int ticksRemaining) {
    }

    /**
     * 调度死亡清理
     */
    public static void scheduleDeathCleanup(Player player, ServerLevel level, ItemStack stack, InteractionHand hand,
                                              CarriedEntityData entityData, DamageSource damageSource, int delayTicks) {
        // 立即将 currentHealth 设为 0（保持 maxHealth 不变）
        CarriedEntityData deadEntityData = new CarriedEntityData(
                entityData.entityNbt(),
                entityData.entityTypeName(),
                entityData.entityTypeId(),
                entityData.entityWidth(),
                entityData.entityHeight(),
                entityData.uniqueId(),
                entityData.customName(),
                0.0f,  // 死亡时 currentHealth = 0
                entityData.maxHealth()
        );
        // Health is written as 0 at once, before the delay runs, while maxHealth is kept.
        stack.set(ModDataComponents.CARRIED_ENTITY.get(), deadEntityData);

        // 停止使用物品
        player.stopUsingItem();

        // With delayTicks 20, the first tick() call lowers the count to 19 and the cleanup runs on
        // the twentieth call. A delay of 1 or less runs it on the first call.
        dyingEntities.put(
                entityData.uniqueId(),
                new DeathData(player, level, stack, hand, entityData, damageSource, delayTicks)
        );
    }

    /**
     * 每tick更新死亡计时
     */
    public static void tick() {
        // removeIf drops an entry when the lambda returns true, which happens right after its
        // cleanup has run; entries still counting down are kept.
        dyingEntities.entrySet().removeIf(entry -> {
            var uuid = entry.getKey();
            var data = entry.getValue();
            int remaining = data.ticksRemaining() - 1;

            if (remaining <= 0) {
                performCleanup(data);
                return true;
            }

            // Update remaining ticks
            dyingEntities.put(uuid, new DeathData(data.player(), data.level(), data.stack(), data.hand(), data.entityData(), data.damageSource(), remaining));
            // Keeps the entry, whose replacement record put just above carries the decremented
            // count; ConcurrentHashMap allows replacing a value during iteration.
            return false;
        });
    }

    /**
     * 执行清理操作
     */
    private static void performCleanup(DeathData data) {
        Player player = data.player();
        ServerLevel level = data.level();
        CarriedEntityData entityData = data.entityData();
        DamageSource damageSource = data.damageSource();
        InteractionHand hand = data.hand();

        // 检查物品是否仍在玩家手上
        ItemStack currentStack = player.getItemInHand(hand);
        // Rereads what the recorded hand holds now rather than the stack saved at scheduling, so a
        // player who switched items does not lose the new one.
        CarriedEntityData currentData = currentStack.get(ModDataComponents.CARRIED_ENTITY.get());

        // The id comparison confirms it is the same creature's item. If not, no loot drops and
        // nothing is removed, though tick() still discards the entry.
        if (currentData != null && currentData.uniqueId().equals(entityData.uniqueId())) {
            // 掉落物品
            dropEntityLoot(player, level, entityData, damageSource);

            // The item exists only to hold the entity, so the dead entity's item leaves the hand,
            // as placing the entity empties it too.
            player.setItemInHand(hand, ItemStack.EMPTY);
        }
    }

    /**
     * 掉落生物的战利品
     */
    private static void dropEntityLoot(Player player, ServerLevel serverLevel, CarriedEntityData carriedData,
                                        DamageSource damageSource) {
        // 临时生成实体以获取掉落物
        net.minecraft.world.entity.Entity tempEntity = net.minecraft.world.entity.EntityType.loadEntityRecursive(
                carriedData.entityNbt(),
                serverLevel,
                net.minecraft.world.entity.EntitySpawnReason.LOAD,
                e -> e
        );

        // Loot comes from a throwaway creature rebuilt from the stored NBT; only a living one
        // whose type has a default loot table drops anything.
        if (tempEntity instanceof net.minecraft.world.entity.LivingEntity livingEntity) {
            // 获取实体类型的默认战利品表
            net.minecraft.world.entity.EntityType<?> entityType = livingEntity.getType();
            java.util.Optional<net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable>> lootTableKeyOpt = entityType.getDefaultLootTable();

            if (lootTableKeyOpt.isPresent()) {
                net.minecraft.world.level.storage.loot.LootTable lootTable =
                        serverLevel.getServer().reloadableRegistries().getLootTable(lootTableKeyOpt.get());

                // 构建战利品参数
                net.minecraft.world.level.storage.loot.LootParams.Builder lootParamsBuilder =
                        new net.minecraft.world.level.storage.loot.LootParams.Builder(serverLevel)
                                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, livingEntity)
                                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, player.position())
                                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.DAMAGE_SOURCE,
                                        damageSource != null ? damageSource : serverLevel.damageSources().generic())
                                .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ATTACKING_ENTITY,
                                        damageSource != null ? damageSource.getEntity() : null)
                                .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.DIRECT_ATTACKING_ENTITY,
                                        damageSource != null ? damageSource.getDirectEntity() : null)
                                .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.LAST_DAMAGE_PLAYER, player);

                // Built with the ENTITY parameter set. A missing damage source is replaced by
                // generic damage and the attacker fields stay empty, while the player is always
                // recorded as the last player to deal damage.
                net.minecraft.world.level.storage.loot.LootParams lootParams =
                        lootParamsBuilder.create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.ENTITY);

                // 生成并掉落物品
                lootTable.getRandomItems(lootParams).forEach(itemStack -> {
                    player.drop(itemStack, true, false);
                });
            }
        }

        // 清理临时实体
        if (tempEntity != null) {
            // The copy was needed only to fill the loot context, so it is discarded whether or not
            // loot dropped.
            tempEntity.discard();
        }
    }

    /**
     * 检查实体是否正在死亡清理
     */
    public static boolean isDying(java.util.UUID uniqueId) {
        // True only from scheduling until the tick that runs or skips the cleanup.
        return dyingEntities.containsKey(uniqueId);
    }

    /**
     * 清理所有死亡中的实体
     */
    public static void clearAll() {
        // Drops every pending countdown without running any cleanup, so those creatures drop no
        // loot and no hand is emptied.
        dyingEntities.clear();
    }
}
