/*
 * Lets items carrying the THROWING enchantment be thrown like a trident when the player releases
 * the use button. The two checks look for the enchantment directly on the stack or as a stored
 * enchantment. handleThrowingRelease gates on charge time, riptide conditions and durability, then
 * on the server spawns a ThrownEnchantedItem from a single consumed copy. It can add Multishot
 * extras in a spiral (with redirect) or with random scatter, and plays a pitch from
 * ThrowingSoundHelper. With riptide it launches the player instead of the item.
 */
package cn.fenrino.mafishaimod.util.enchantment.throwing;

import cn.fenrino.mafishaimod.enchantment.ModEnchantments;
import cn.fenrino.mafishaimod.entity.ThrownEnchantedItem;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.Vec3;

/**
 * Throwing 附魔辅助类
 * 仿造 TridentItem 的实现，使工具可以像三叉戟一样被投掷
 *
 * 投掷机制：
 * - 蓄力时间阈值：{@value THROW_THRESHOLD_TIME} ticks
 * - 投掷力度：{@value PROJECTILE_SHOOT_POWER}
 */
public class ThrowingEnchantmentHelper {
    /**
     * 投掷蓄力的阈值时间（ticks）
     */
    public static final int THROW_THRESHOLD_TIME = 10;

    /**
     * 投射物发射的瞬时力度
     */
    public static final float PROJECTILE_SHOOT_POWER = 2.5F;

    /**
     * 使用持续时间：与 {@link net.minecraft.world.item.TridentItem#getUseDuration(ItemStack, LivingEntity)} 保持一致
     */
    public static final int USE_DURATION = 72000;

    /**
     * 检查物品栈（或其储存的附魔）是否具有 Throwing 附魔
     *
     * @param stack  物品栈
     * @param entity 实体（用于获取注册表访问）
     * @return 如果有 Throwing 附魔返回 true
     */
    public static boolean hasThrowingEnchantment(ItemStack stack, LivingEntity entity) {
        // A null entity or level means there is no registry to resolve the key against, so the
        // answer is false.
        if (!stack.isEmpty() && entity != null && entity.level() != null) {
            RegistryAccess registryaccess = entity.level().registryAccess();
            Optional<Holder.Reference<Enchantment>> throwingEnchantment =
                    registryaccess.lookupOrThrow(Registries.ENCHANTMENT).get(ModEnchantments.THROWING);

            // The registry may have no entry for THROWING, and then no stack can carry it.
            if (throwingEnchantment.isEmpty()) {
                return false;
            }

            // 检查直接附魔（工具上的附魔）
            if (stack.getEnchantmentLevel(throwingEnchantment.get()) > 0) {
                return true;
            }

            // 检查储存附魔（通过铁砧或附魔书获得）
            ItemEnchantments storedEnchantments = stack.getOrDefault(
                    DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
            return storedEnchantments.getLevel(throwingEnchantment.get()) > 0;
        } else {
            return false;
        }
    }

    /**
     * 仅从 ItemStack 检查是否有 Throwing 附魔（不需要 entity 参数）
     * 用于不方便传入 entity 的场景
     *
     * @param stack 物品栈
     * @return 如果有 Throwing 附魔返回 true
     */
    public static boolean hasThrowingEnchantmentFromStack(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }

        // 检查物品上的附魔
        // 使用 getTagEnchantments() 获取实际的附魔组件（通过附魔台/铁砧获得）
        ItemEnchantments enchantments = stack.getTagEnchantments();
        // Holders are matched by key, so no registry access is needed; this is what lets this
        // variant work without an entity.
        for (Holder<Enchantment> holder : enchantments.keySet()) {
            if (holder.is(ModEnchantments.THROWING) && enchantments.getLevel(holder) > 0) {
                return true;
            }
        }

        // 也检查储存附魔（通过附魔书获得）
        ItemEnchantments storedEnchantments = stack.getOrDefault(
                DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        // Stored enchantments are scanned the same way, so an enchanted book also reports true.
        for (Holder<Enchantment> holder : storedEnchantments.keySet()) {
            if (holder.is(ModEnchantments.THROWING) && storedEnchantments.getLevel(holder) > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * 处理松开具有 Throwing 附魔物品时的投掷逻辑
     *
     * @param stack 投掷的物品
     * @param entity 玩家实体
     * @param useDuration 物品使用的总时长
     * @param timeLeft 剩余时间
     * @return 如果成功投掷返回 true
     */
    public static boolean handleThrowingRelease(ItemStack stack, LivingEntity entity, int useDuration, int timeLeft) {
        // Only players can throw; any other living entity gets false.
        if (entity instanceof Player player) {
            // Example: useDuration 72000 with timeLeft 71995 gives 5 ticks, which is under the
            // threshold and returns false; timeLeft 71990 gives 10 and the throw proceeds.
            int chargeTime = useDuration - timeLeft;
            if (chargeTime < THROW_THRESHOLD_TIME) {
                return false;
            }

            float riptideStrength = EnchantmentHelper.getTridentSpinAttackStrength(stack, player);
            // A riptide item released out of water and rain does nothing at all, so it neither
            // throws nor launches.
            if (riptideStrength > 0.0F && !player.isInWaterOrRain()) {
                return false;
            }

            // Refusing here means a throw never breaks the item; the later hurtWithoutBreaking
            // relies on this check.
            if (stack.isDamageableItem() && stack.nextDamageWillBreak()) {
                return false;
            }

            // The stat is awarded on both sides, before the server-only branch.
            player.awardStat(Stats.ITEM_USED.get(stack.getItem()));

            if (entity.level() instanceof ServerLevel serverlevel) {
                if (stack.isDamageableItem()) {
                    // Durability is taken from the held stack before the copy is split off, so the
                    // thrown copy carries the damage.
                    stack.hurtWithoutBreaking(1, player);
                }

                if (riptideStrength == 0.0F) {
                    // The levels are read before consumeAndReturn, because consuming the last item
                    // can leave the held stack empty and reading it afterwards would give 0.
                    int multishotLevel = getEnchantmentLevel(stack, Enchantments.MULTISHOT, serverlevel);
                    int redirectLevel = getEnchantmentLevel(stack, ModEnchantments.REDIRECT_PROJECTILE, serverlevel);

                    // 使用 consumeAndReturn 只消耗1个物品
                    ItemStack thrownStack = stack.consumeAndReturn(1, player);

                    // 有重定向附魔时使用零重力的慢速飞行，否则正常投掷
                    ThrownEnchantedItem projectile;
                    if (redirectLevel > 0) {
                        // Speed 0.03 with gravity disabled makes the item drift slowly in a
                        // straight line, whereas the normal throw uses PROJECTILE_SHOOT_POWER 2.5.
                        projectile = Projectile.spawnProjectileFromRotation(
                                ThrownEnchantedItem::new, serverlevel, thrownStack, player, 0.0F, 0.03F, 1.0F);
                        projectile.setNoGravity(true);
                    } else {
                        projectile = Projectile.spawnProjectileFromRotation(
                                ThrownEnchantedItem::new, serverlevel, thrownStack, player, 0.0F, PROJECTILE_SHOOT_POWER, 1.0F);
                    }

                    if (player.hasInfiniteMaterials()) {
                        // Creative throwers keep their item, so the projectile can be picked up
                        // only in creative.
                        projectile.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
                    }

                    if (multishotLevel > 0) {
                        // The extras reuse thrownStack, so they carry the same enchantments and
                        // damage as the main projectile.
                        spawnMultishotProjectiles(serverlevel, player, thrownStack, multishotLevel, redirectLevel);
                    }

                    float pitch = ThrowingSoundHelper.getPitchForItem(thrownStack);
                    serverlevel.playSound(null, projectile, SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.0F, pitch);
                    // On the server with no riptide, this is the only successful exit.
                    return true;
                }
            }

            // 激流：沿视线方向推动玩家并开始旋转攻击
            if (riptideStrength > 0.0F) {
                 float yRot = player.getYRot();
                 float xRot = player.getXRot();
                 // Yaw and pitch become a look vector; for example, yaw 0 and pitch 0 give (0, 0,
                 // 1).
                 float dx = -Mth.sin(yRot * Mth.DEG_TO_RAD) * Mth.cos(xRot * Mth.DEG_TO_RAD);
                 float dy = -Mth.sin(xRot * Mth.DEG_TO_RAD);
                 float dz = Mth.cos(yRot * Mth.DEG_TO_RAD) * Mth.cos(xRot * Mth.DEG_TO_RAD);
                 float length = Mth.sqrt(dx * dx + dy * dy + dz * dz);
                 // Dividing by the length rescales the vector so the push magnitude equals
                 // riptideStrength; with the example above it becomes (0, 0, strength).
                 dx *= riptideStrength / length;
                 dy *= riptideStrength / length;
                 dz *= riptideStrength / length;
                 player.push(dx, dy, dz);
                 // The spin attack lasts 20 ticks and deals 8.0 damage.
                 player.startAutoSpinAttack(20, 8.0F, stack);
                 if (player.onGround()) {
                    // A grounded player is lifted about 1.2 blocks first, so the push starts in
                    // the air.
                    player.move(MoverType.SELF, new Vec3(0.0, 1.1999999F, 0.0));
                 }
                 entity.level().playSound(null, player, SoundEvents.TRIDENT_RIPTIDE_3.value(), SoundSource.PLAYERS, 1.0F, 1.0F);
                 return true;
            }

            // This point is reached only on the client when riptide strength is 0.
            return false;
        }
        return false;
    }

    private static int getEnchantmentLevel(ItemStack stack, ResourceKey<Enchantment> enchantmentKey, ServerLevel level) {
        RegistryAccess registryaccess = level.registryAccess();
        Optional<Holder.Reference<Enchantment>> enchantment = registryaccess.lookupOrThrow(Registries.ENCHANTMENT).get(enchantmentKey);
        // A missing registry entry maps to level 0 through the Optional.
        return enchantment.map(stack::getEnchantmentLevel).orElse(0);
    }

    private static void spawnMultishotProjectiles(ServerLevel level, Player player, ItemStack stack, int multishotLevel, int redirectLevel) {
        int extraCount = multishotLevel + 1;
        if (redirectLevel > 0) {
            spawnSpiralProjectiles(level, player, stack, extraCount);
        } else {
            spawnRandomOffsetProjectiles(level, player, stack, extraCount);
        }
    }

    private static void spawnSpiralProjectiles(ServerLevel level, Player player, ItemStack stack, int total) {
        Vec3 center = player.getEyePosition();
        Vec3 dir = player.getLookAngle();
        Vec3 upGuess = new Vec3(0.0, 1.0, 0.0);
        // When the look direction is almost parallel to the vertical, its cross product would be
        // near zero and normalize would break down, so the x axis is used as the reference
        // instead.
        if (Math.abs(dir.dot(upGuess)) > 0.999) {
            upGuess = new Vec3(1.0, 0.0, 0.0);
        }
        // U and V are unit vectors perpendicular to the look direction and to each other, so they
        // span the ring around the throw line.
        Vec3 U = dir.cross(upGuess).normalize();
        Vec3 V = dir.cross(U).normalize();
        double baseRadius = 1.0;
        double radiusIncrement = 0.05;
        double heightIncrement = -0.01;

        for (int i = 0; i < total; i++) {
            double radius = baseRadius + radiusIncrement * i;
            double heightOffset = heightIncrement * i;
            // The step angle shrinks slowly as the radius grows; for i = 1, radius 1.05 gives
            // π/4.525 ≈ 0.694 rad.
            double angleBase = Math.PI / (4.0 + 0.5 * radius);
            double angle = i * angleBase;
            Vec3 centerBack = center.add(dir.scale(-1.0));
            Vec3 offset = U.scale(radius * Math.cos(angle)).add(V.scale(radius * Math.sin(angle)));
            // Each item sits one block behind the eyes plus a further 0.01·i back, offset sideways
            // by its radius; i = 0 lands exactly one block along U.
            Vec3 pos = centerBack.add(dir.scale(heightOffset)).add(offset);

            ThrownEnchantedItem projectile = new ThrownEnchantedItem(level, pos.x, pos.y, pos.z, stack);
            projectile.setOwner(player);
            projectile.setDeltaMovement(0.0, 0.0, 0.0);
            // 让飞行曲线完全由 dir 控制，rotation 使用玩家朝向
            projectile.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 0.03F, 1.0F);
            projectile.setNoGravity(true);
            // Extras can be picked up only in creative, so they never turn into real extra copies
            // in survival.
            projectile.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
            level.addFreshEntity(projectile);
        }
    }

    private static void spawnRandomOffsetProjectiles(ServerLevel level, Player player, ItemStack stack, int total) {
        // The truncated riptide strength adds 0.5 speed per whole unit on top of 2.5.
        int pushLevel = (int) EnchantmentHelper.getTridentSpinAttackStrength(stack, player);
        for (int i = 0; i < total; i++) {
            double dxOffset = level.random.nextGaussian() * 0.1;
            double dyOffset = level.random.nextGaussian() * 0.1;
            double dzOffset = level.random.nextGaussian() * 0.1;
            ThrownEnchantedItem projectile = new ThrownEnchantedItem(level, player, stack);
            projectile.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, PROJECTILE_SHOOT_POWER + pushLevel * 0.5F, 1.0F);
            projectile.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
            // Gaussian nudges with standard deviation 0.1 per axis scatter the extras around the
            // aim line.
            projectile.push(dxOffset, dyOffset, dzOffset);
            level.addFreshEntity(projectile);
        }
    }
}
