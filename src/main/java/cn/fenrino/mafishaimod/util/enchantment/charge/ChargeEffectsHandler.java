/*
 * Runs charged-use actions for held items on the server. On release, handleThrowableRelease throws
 * the item with power that grows with charge time. While the item is held, handleToolEffects runs
 * each tick and, after a delay, sweeps with swords every 10 ticks, converts a 3x3 area for hoes
 * and shovels every 2 ticks, and otherwise cracks and breaks the targeted block over several
 * ticks. Block-breaking state is kept per player in the static miningProgressMap between ticks. An
 * entry is dropped when its block breaks or when clearMiningProgress runs, which also removes the
 * crack overlay.
 */
package cn.fenrino.mafishaimod.util.enchantment.charge;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EyeOfEnder;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.EggItem;
import net.minecraft.world.item.EnderEyeItem;
import net.minecraft.world.item.EnderpearlItem;
import net.minecraft.world.item.ExperienceBottleItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SnowballItem;
import net.minecraft.world.item.ThrowablePotionItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.WindChargeItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ChargeEffectsHandler {
    /**
     * Keyed by player UUID, so each player has at most one block in progress at a time; shared by
     * all callers because it is static.
     */
    private static final Map<UUID, MiningProgress> miningProgressMap = new HashMap<>();
    /**
     * pos is the block being worked, progress sums the per-tick break fractions (1.0 means
     * broken), and lastSentState starts at -1 so the first computed crack stage always differs and
     * is sent.
     */
    private static class MiningProgress {
        BlockPos pos;
        float progress;
        int lastSentState = -1;

        MiningProgress(BlockPos pos) {
            this.pos = pos;
            this.progress = 0.0f;
        }
    }


    /**
     * Bows, crossbows and tridents are rejected before the whitelist, and any other ProjectileItem
     * outside the five listed types drops through to the checks below and returns false unless it
     * is one of them; ender pearls, fishing rods and eyes of ender are accepted on their own.
     */
    public static boolean isThrowableItem(Item item) {
        if (item instanceof ProjectileItem) {
            if (item instanceof BowItem ||
                    item instanceof CrossbowItem ||
                    item instanceof TridentItem) {
                return false;
            }
            if (item instanceof EggItem ||
                    item instanceof SnowballItem ||
                    item instanceof ExperienceBottleItem ||
                    item instanceof ThrowablePotionItem ||
                    item instanceof WindChargeItem) {
                return true;
            }
        }

        // 其他特殊物品（不是 ProjectileItem 但也能投掷）
        if (item instanceof EnderpearlItem) {
            return true;
        }
        if (item instanceof FishingRodItem) {
            return true;
        }
        if (item instanceof EnderEyeItem) {
            return true;
        }

        return false;
    }
    /**
     * Returns true when a branch handled the release; returns false for non-players, charges under
     * 5 ticks, client-side calls, unmatched items, and a fishing rod while the player already has
     * a hook out. The ProjectileItem branch takes any ProjectileItem, not only the types
     * isThrowableItem accepts.
     */
    public static boolean handleThrowableRelease(ItemStack stack, Level level, LivingEntity entity, int timeCharged) {
        if (!(entity instanceof Player player)) return false;

        Item item = stack.getItem();

        // 最小蓄力时间
        if (timeCharged < 5) return false;

        if (level instanceof ServerLevel serverLevel) {
            // 掷雪球、蛋、泡泳药水、经验瓶
            if (item instanceof ProjectileItem projectileItem) {
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.EGG_THROW, SoundSource.PLAYERS,
                        0.5F, 0.4F / (level.getRandom().nextFloat() * 0.4F + 0.8F));

                // The projectile is built at eye height from the stack before the stack is
                // consumed; its motion is then set by shoot along the look vector, not by the
                // direction passed here.
                Projectile projectile = projectileItem.asProjectile(level, player.getEyePosition(), stack, Direction.UP);
                projectile.setOwner(player);

                // Power grows by 0.02 per charged tick from 1.5 and caps at 2.5: 20 ticks gives
                // 1.9, and from 50 ticks on it stays at 2.5.
                float power = Math.min(1.5F + timeCharged * 0.02F, 2.5F);

                // 沿视线方向发射
                Vec3 look = player.getLookAngle();
                // The last argument is the inaccuracy spread; the projectile starts with only this
                // velocity, without the player's own motion added.
                projectile.shoot(look.x, look.y, look.z, power, 1.0F);

                serverLevel.addFreshEntity(projectile);

                player.awardStat(Stats.ITEM_USED.get(item));
                // Consumed after spawning so the projectile was created from the full stack.
                stack.consume(1, player);

                return true;
            }

            // 末影珍珠
            else if (item instanceof EnderpearlItem) {
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.ENDER_PEARL_THROW, SoundSource.NEUTRAL,
                        0.5F, 0.4F / (level.getRandom().nextFloat() * 0.4F + 0.8F));

                // Same charge scaling at half the rate: each tick adds 0.01 to the pearl's base
                // power, capped at 2.0, so 30 ticks adds 0.3.
                float power = Math.min(EnderpearlItem.PROJECTILE_SHOOT_POWER + timeCharged * 0.01F, 2.0F);

                Projectile.spawnProjectileFromRotation(ThrownEnderpearl::new, serverLevel, stack, player, 0.0F, power, 1.0F);

                player.awardStat(Stats.ITEM_USED.get(item));
                stack.consume(1, player);

                return true;
            }

            // 钓鱼竿
            else if (item instanceof FishingRodItem && player.fishing == null) {
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.FISHING_BOBBER_THROW, SoundSource.NEUTRAL,
                        0.5F, 0.4F / (level.getRandom().nextFloat() * 0.4F + 0.8F));

                // The enchantment's time reduction is multiplied by 20 and truncated to an int for
                // the hook, so a reduction of 5.0 becomes 100.
                int lureSpeed = (int)(EnchantmentHelper.getFishingTimeReduction(serverLevel, stack, player) * 20.0F);
                int luck = EnchantmentHelper.getFishingLuckBonus(serverLevel, stack, player);

                Projectile.spawnProjectile(new FishingHook(player, level, luck, lureSpeed),
                        serverLevel, stack);

                // Unlike the other branches the rod is not consumed and loses no durability here;
                // only the use stat and a vibration event are recorded.
                player.awardStat(Stats.ITEM_USED.get(item));
                stack.causeUseVibration(player, GameEvent.ITEM_INTERACT_START);

                return true;
            }

            // 末影之眼
            else if (item instanceof EnderEyeItem) {
                // Searches for the nearest structure in the eye-of-ender tag within a radius of
                // 100 from the player's block; a null result means none was found.
                BlockPos blockpos = serverLevel.findNearestMapStructure(
                        StructureTags.EYE_OF_ENDER_LOCATED,
                        player.blockPosition(),
                        100,
                        false
                );

                if (blockpos != null) {
                    EyeOfEnder eyeofender = new EyeOfEnder(level, player.getX(),
                            player.getY(0.5), player.getZ());

                    // The item is set and the target given before the entity is added, so it
                    // starts out already carrying the item and heading for the structure.
                    eyeofender.setItem(stack);
                    eyeofender.signalTo(Vec3.atLowerCornerOf(blockpos));
                    level.gameEvent(GameEvent.PROJECTILE_SHOOT, eyeofender.position(),
                            GameEvent.Context.of(player));
                    level.addFreshEntity(eyeofender);

                    float pitch = Mth.lerp(level.getRandom().nextFloat(), 0.33F, 0.5F);
                    level.playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.ENDER_EYE_LAUNCH, SoundSource.NEUTRAL, 1.0F, pitch);

                    stack.consume(1, player);
                    player.awardStat(Stats.ITEM_USED.get(item));

                    return true;
                }

                // Reports the release as handled even though nothing was spawned or consumed.
                return true;  // 已处理但没找到结构
            }
        }

        return false;
    }

    /**
     * remainingUseDuration counts down, so usedTicks is the time already held: a duration of 72000
     * with 71980 remaining gives 20 used ticks.
     */
    public static void handleToolEffects(ItemStack stack, Level level, LivingEntity entity, int remainingUseDuration) {
        if (!(entity instanceof Player player) || level.isClientSide()) return;

        int usedTicks = stack.getUseDuration(entity) - remainingUseDuration;

        // 最小使用时间：12 tick 后才开始生效
        if (usedTicks < ChargeEnchantmentHelper.getDelayTicks()) return;

        Item item = stack.getItem();

        // 剑：1次/0.5秒 (10 ticks)
        if (stack.is(ItemTags.SWORDS)) {
            // Fires on used ticks that are multiples of 10 and at or past the delay, for example
            // 20, 30, 40 if the delay is 12.
            if (usedTicks % 10 == 0) {
                handleSweepAttack(stack, (ServerLevel) level, player);
            }
            return;
        }

        // 获取玩家视线指向的方块
        double reach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
        // Fluids are not hit by this pick, so the ray passes through water to the block behind it.
        HitResult hitResult = player.pick(reach, 0.0F, false);

        if (hitResult.getType() != HitResult.Type.BLOCK) {
            // 没指向方块，清除进度
            clearMiningProgress(player, (ServerLevel) level);
            return;
        }

        // 确保是 BlockHitResult 类型
        BlockHitResult blockHit = (BlockHitResult) hitResult;
        BlockPos pos = blockHit.getBlockPos();
        BlockState state = level.getBlockState(pos);

        // 锄：每 2 tick 一次
        if (item instanceof HoeItem) {
            // Hoe and shovel checks come before the generic break path, so these tools never crack
            // blocks here.
            if (usedTicks % 2 == 0) {
                handleHoeTillingArea(stack, level, player, pos, blockHit.getDirection());
            }
            return;
        }

        // 锹：每 2 tick 一次
        if (item instanceof ShovelItem) {
            if (usedTicks % 2 == 0) {
                handleShovelPathArea(stack, level, player, pos, blockHit.getDirection());
            }
            return;
        }

        // 其他工具：破坏方块（带渐进进度）
        handleBlockBreakingWithProgress(stack, (ServerLevel) level, (ServerPlayer) player, pos, state);
    }

    /**
     * Sending stage -1 for the stored position removes the crack overlay clients were shown for
     * it.
     */
    public static void clearMiningProgress(Player player, ServerLevel level) {
        MiningProgress progress = miningProgressMap.remove(player.getUUID());
        if (progress != null && progress.pos != null) {
            level.destroyBlockProgress(player.getId(), progress.pos, -1);
        }
    }

    private static void handleBlockBreakingWithProgress(ItemStack stack, ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        // Blocks with negative destroy speed cannot be broken, so they never get a progress entry.
        if (state.getDestroySpeed(level, pos) < 0) return;

        // 不是正确工具则不处理
        if (!stack.isCorrectToolForDrops(state)) return;

        UUID playerId = player.getUUID();
        MiningProgress progress = miningProgressMap.get(playerId);

        // 如果换了个方块，重置进度
        if (progress == null || !progress.pos.equals(pos)) {
            if (progress != null) {
                level.destroyBlockProgress(player.getId(), progress.pos, -1);
            }
            progress = new MiningProgress(pos.immutable());
            miningProgressMap.put(playerId, progress);
        }

        // 累加破坏进度 (0.0 ~ 1.0)
        float destroyProgress = state.getDestroyProgress(player, level, pos);
        progress.progress += destroyProgress;

        // 同步动画状态 (0-9)
        int displayProgress = (int)(progress.progress * 10.0f);
        if (displayProgress != progress.lastSentState) {
            level.destroyBlockProgress(player.getId(), pos, displayProgress);
            progress.lastSentState = displayProgress;

            // 进度为偶数时播放音效
            if (displayProgress % 2 == 0) {
                SoundType soundType = state.getSoundType();
                level.playSound(null, pos, soundType.getHitSound(), SoundSource.BLOCKS, (soundType.getVolume() + 1.0F) / 8.0F, soundType.getPitch() * 0.5F);
            }
        }

        // 如果进度满了，尝试破坏
        if (progress.progress >= 1.0f) {
            // The break goes through the player's game mode; durability drops by one only if that
            // succeeds, but the overlay and entry are cleared either way so a failed break starts
            // over next tick.
            boolean success = player.gameMode.destroyBlock(pos);
            if (success) {
                stack.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
            }

            level.destroyBlockProgress(player.getId(), pos, -1);
            miningProgressMap.remove(playerId);
        }
    }

    /**
     * 单个锄地处理
     */
    private static boolean handleHoeTillingSingle(ItemStack stack, Level level, Player player, BlockPos pos, Direction face) {
        // Works only with air above; grass, dirt and paths become farmland, coarse dirt becomes
        // dirt, and rooted dirt becomes dirt while dropping hanging roots out of the clicked face.
        // Returns true only when the block changed, which the area method counts.
        BlockState state = level.getBlockState(pos);
        BlockPos above = pos.above();

        // 检查是否有空间
        if (!level.getBlockState(above).isAir()) {
            return false;
        }

        Block block = state.getBlock();
        BlockState newState = null;

        if (block == Blocks.GRASS_BLOCK || block == Blocks.DIRT || block == Blocks.DIRT_PATH) {
            newState = Blocks.FARMLAND.defaultBlockState();
        } else if (block == Blocks.COARSE_DIRT) {
            newState = Blocks.DIRT.defaultBlockState();
        } else if (block == Blocks.ROOTED_DIRT) {
            newState = Blocks.DIRT.defaultBlockState();
            Block.popResourceFromFace(level, pos, face, new ItemStack(Items.HANGING_ROOTS));
        }

        if (newState != null) {
            level.playSound(null, pos, SoundEvents.HOE_TILL, SoundSource.BLOCKS, 1.0F, 1.0F);
            level.setBlock(pos, newState, Block.UPDATE_ALL_IMMEDIATE);
            return true;
        }

        return false;
    }

    /**
     * 处理 3x3 锄地效果，按耕地数量消耗耐久
     */
    private static void handleHoeTillingArea(ItemStack stack, Level level, Player player, BlockPos center, Direction face) {
        // Tries the nine blocks at the same height around the targeted one and charges one
        // durability per converted block, so tilling 5 of them costs 5.
        int tilled = 0;

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos pos = center.offset(dx, 0, dz);
                if (handleHoeTillingSingle(stack, level, player, pos, face)) {
                    tilled++;
                }
            }
        }

        if (tilled > 0) {
            stack.hurtAndBreak(tilled, player, EquipmentSlot.MAINHAND);
        }
    }

    /**
     * 单个铲路径处理
     */
    private static boolean handleShovelPathSingle(ItemStack stack, Level level, Player player, BlockPos pos, Direction face) {
        BlockState state = level.getBlockState(pos);

        // Only the top face converts; the area method passes the same face to all nine blocks, so
        // hitting a block's side converts none of them.
        if (face == Direction.UP) {
            BlockPos above = pos.above();
            if (!level.getBlockState(above).isAir()) {
                return false;
            }

            Block block = state.getBlock();
            BlockState newState = null;

            if (block == Blocks.GRASS_BLOCK || block == Blocks.DIRT ||
                    block == Blocks.COARSE_DIRT || block == Blocks.MYCELIUM ||
                    block == Blocks.PODZOL) {
                newState = Blocks.DIRT_PATH.defaultBlockState();
            }

            if (newState != null) {
                level.playSound(null, pos, SoundEvents.SHOVEL_FLATTEN, SoundSource.BLOCKS, 1.0F, 1.0F);
                level.setBlock(pos, newState, Block.UPDATE_ALL_IMMEDIATE);
                return true;
            }
        }

        return false;
    }

    /**
     * 处理 3x3 铲路径效果，按铲出的数量消耗耐久
     */
    private static void handleShovelPathArea(ItemStack stack, Level level, Player player, BlockPos center, Direction face) {
        // Durability cost equals the number of blocks turned to path, from 0 to 9; nothing is
        // charged if none changed.
        int pathed = 0;

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos pos = center.offset(dx, 0, dz);
                if (handleShovelPathSingle(stack, level, player, pos, face)) {
                    pathed++;
                }
            }
        }

        if (pathed > 0) {
            stack.hurtAndBreak(pathed, player, EquipmentSlot.MAINHAND);
        }
    }

    /**
     * 处理剑横扫效果
     */
    private static void handleSweepAttack(ItemStack stack, ServerLevel level, Player player) {
        // 获取玩家看向的方向
        Vec3 lookVec = player.getLookAngle();

        // 在玩家前方确定横扫中心
        Vec3 sweepCenter = player.position().add(
                lookVec.x * 2.0,
                player.getBbHeight() * 0.5,
                lookVec.z * 2.0
        );

        // 横扫范围：以中心为准水平方向各 2 格
        AABB sweepBox = new AABB(
                sweepCenter.x - 2.0,
                sweepCenter.y - 0.5,
                sweepCenter.z - 2.0,
                sweepCenter.x + 2.0,
                sweepCenter.y + 1.0,
                sweepCenter.z + 2.0
        );

        // 获取范围内的实体
        List<LivingEntity> entities = level.getEntitiesOfClass(
                LivingEntity.class,
                sweepBox
        );

        // With no entity in range there is no sound, particle or durability cost.
        if (entities.isEmpty()) {
            return;
        }

        boolean hitAny = false;
        float baseDamage = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        float sweepingRatio = (float) player.getAttributeValue(Attributes.SWEEPING_DAMAGE_RATIO);
        // Sweep damage is 1 plus the sweeping ratio times attack damage: a ratio of 0.5 and attack
        // 7 give 4.5.
        float sweepDamage = 1.0f + (sweepingRatio * baseDamage);

        DamageSource damageSource = player.damageSources().playerAttack(player);
        // Squared reach is compared with squared distance below, so no square root is needed.
        double entityReachSq = net.minecraft.util.Mth.square(player.entityInteractionRange());

        // The box is 4 wide, 4 deep and 1.5 tall around a point 2 blocks ahead at half the
        // player's height, so entities inside it are skipped if they are the player, an ally, a
        // marker armor stand, or beyond interaction reach.
        for (LivingEntity target : entities) {
            // 基础过滤：不是自己、不是盟友、不是标记盔甲架
            if (target == player ||
                    player.isAlliedTo(target) ||
                    (target instanceof ArmorStand armorStand && armorStand.isMarker())) {
                continue;
            }

            // 限制攻击距离
            if (player.distanceToSqr(target) < entityReachSq) {
                // Knockback and post-attack enchantment effects apply only to targets that
                // actually took damage; the knockback pushes along the player's yaw.
                if (target.hurtServer(level, damageSource, sweepDamage)) {
                    hitAny = true;

                    target.knockback(
                            0.4F,
                            net.minecraft.util.Mth.sin(player.getYRot() * Mth.DEG_TO_RAD),
                            -net.minecraft.util.Mth.cos(player.getYRot() * Mth.DEG_TO_RAD)
                    );

                    EnchantmentHelper.doPostAttackEffects(level, target, damageSource);
                }
            }
        }

        // Durability drops by one per sweep that hit anything, however many targets were struck.
        if (hitAny) {
            // 播放音效和粒子效果
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 1.0F);

            double dirX = -net.minecraft.util.Mth.sin(player.getYRot() * Mth.DEG_TO_RAD);
            double dirZ = net.minecraft.util.Mth.cos(player.getYRot() * Mth.DEG_TO_RAD);

            // With a count of 0, the dirX, 0, dirZ values act as the particle's direction, not as
            // a spread.
            level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                    player.getX() + dirX, player.getY(0.5), player.getZ() + dirZ,
                    0, dirX, 0.0, dirZ, 0.0);

            // 消耗耐久
            stack.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
        }
    }


}
