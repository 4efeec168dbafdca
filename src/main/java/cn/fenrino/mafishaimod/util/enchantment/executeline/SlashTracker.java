/*
 * Runs on the client to turn a quick camera swipe into a slash request against an execute line.
 * startTracking records the starting pitch, yaw and tick when the main-hand item has the
 * enchantment. For up to 12 ticks, tick then measures how far the view has turned; past 15
 * degrees, it converts the change into a screen-plane angle. That angle is compared with the
 * client's entity and block lines within range and in front of the player, and the nearest match
 * is sent to the server once before tracking stops. All state is static, so only one swipe is
 * tracked at a time.
 */
package cn.fenrino.mafishaimod.util.enchantment.executeline;

import cn.fenrino.mafishaimod.client.renderer.ExecuteLineClientManager;
import cn.fenrino.mafishaimod.network.packet.ExecuteLineSlashC2SPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * 斩击轨迹追踪器
 * 追踪客户端视角的移动,判断是否达到触发阈值
 */
public class SlashTracker {

    // 追踪状态
    private static boolean tracking = false;
    private static float startPitch = 0;
    private static float startYaw = 0;
    /**
     * Compared against the player's tickCount, so elapsed time is counted in the player's own
     * ticks from the start of the swipe.
     */
    private static int startTick = 0;

    // 触发阈值
    private static final int TRACKING_DURATION = 12;  // 0.6秒内有效
    /**
     * Measured in degrees as the combined length of the pitch and yaw changes; for example, 9
     * degrees of pitch with 12 of yaw gives exactly 15, which triggers.
     */
    private static final float MIN_MOVEMENT = 15.0f;  // 至少移动15度

    // 碰撞检测范围
    private static final double ATTACK_RANGE = 6.0;  // 6方块范围内才有效
    /**
     * In degrees, and converted to radians in checkTarget before the comparison.
     */
    private static final float ANGLE_TOLERANCE = 20.0f;  // 角度容差20度

    // 是否已触发
    private static boolean hasTriggered = false;

    /**
     * 开始追踪
     */
    public static void startTracking() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // 检查是否持有处决线附魔
        var stack = mc.player.getMainHandItem();
        if (!ExecuteLineEnchantmentHelper.hasExecuteLineEnchantmentFromStack(stack)) {
            return;
        }

        // Restarting overwrites any swipe in progress and clears the trigger flag, so a new swipe
        // can fire even if the last one already did.
        tracking = true;
        startPitch = mc.player.getXRot();
        startYaw = mc.player.getYRot();
        startTick = mc.player.tickCount;
        hasTriggered = false;
    }

    /**
     * 停止追踪
     */
    public static void stopTracking() {
        tracking = false;
        hasTriggered = false;
    }

    /**
     * 检查是否正在追踪
     */
    public static boolean isTracking() {
        return tracking;
    }

    /**
     * 获取追踪进度 (0.0-1.0)
     */
    public static float getTrackingProgress() {
        if (!tracking) return 0.0f;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return 0.0f;

        int elapsed = mc.player.tickCount - startTick;
        // Clamped at 1 once 12 ticks have passed; for example, 6 elapsed ticks give 0.5.
        return Math.min(1.0f, (float) elapsed / TRACKING_DURATION);
    }

    /**
     * 获取当前斩击角度 (弧度)
     * 通过俯仰角和偏航角的变化量计算,转换为屏幕平面上的角度
     * 负号用于修正方向,使向上=π/2, 向下=-π/2
     */
    public static float getCurrentSlashAngle() {
        if (!tracking) return 0.0f;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return 0.0f;

        // 计算俯仰角和偏航角的变化量
        float deltaPitch = mc.player.getXRot() - startPitch;
        // Both differences are taken without wrapping; a yaw increase of 20 with no pitch change
        // gives atan2(0, 20) = 0.
        float deltaYaw = mc.player.getYRot() - startYaw;

        // 将视角变化量转换为屏幕平面角度,添加负号修正方向
        return (float) Math.atan2(-deltaPitch, deltaYaw);
    }

    /**
     * 客户端tick更新
     * 检查是否达到触发阈值
     */
    public static void tick() {
        if (!tracking) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            stopTracking();
            return;
        }

        // 检查追踪是否超时
        int elapsed = mc.player.tickCount - startTick;
        // The timeout is checked first, so a swipe with no match within 12 ticks ends without
        // sending a request.
        if (elapsed >= TRACKING_DURATION) {
            stopTracking();
            return;
        }

        // 检查是否仍然持有处决线附魔
        var stack = mc.player.getMainHandItem();
        // Switching away from the enchanted item mid-swipe cancels tracking.
        if (!ExecuteLineEnchantmentHelper.hasExecuteLineEnchantmentFromStack(stack)) {
            stopTracking();
            return;
        }

        // 如果已经触发,不再检查
        if (hasTriggered) {
            return;
        }

        // 追踪中:检查是否有目标进入斩击范围
        checkSlashTrigger(mc.player);
    }

    /**
     * 检查斩击触发
     * 检测是否有任何有处决线的目标进入玩家准星轨迹范围
     */
    private static void checkSlashTrigger(Player player) {
        // 1. 检查视角移动量
        float deltaPitch = player.getXRot() - startPitch;
        float deltaYaw = player.getYRot() - startYaw;
        // Treats degrees of pitch and yaw as equal units and combines them with Pythagoras.
        float totalMovement = (float) Math.sqrt(deltaPitch * deltaPitch + deltaYaw * deltaYaw);

        // 移动距离不足,不触发
        if (totalMovement < MIN_MOVEMENT) {
            return;
        }

        // 2. 计算斩击角度（用于与处决线角度比较）
        // 负号修正俯仰角方向（俯仰角向下为正）
        float slashAngle = (float) Math.atan2(-deltaPitch, deltaYaw);

        // 3. 查找准星范围内的有处决线的目标
        TargetMatch match = findMatchingTarget(player, slashAngle);

        if (match != null) {
            hasTriggered = true;

            // 发送斩击请求到服务端
            if (match.entityId != -1) {
                // Entity matches have their id set; block matches keep -1 and carry a position
                // instead, so the id test decides which kind of request is sent.
                sendSlashRequest(match.entityId, null, slashAngle);
            } else if (match.blockPos != null) {
                sendSlashRequest(-1, match.blockPos, slashAngle);
            }

            stopTracking();
        }
    }

    /**
     * 匹配结果
     */
    private static class TargetMatch {
        /**
         * checkTarget always builds matches with -1, and findMatchingTarget fills in the entity id
         * or the block position afterwards.
         */
        int entityId = -1;
        BlockPos blockPos = null;
        double distanceSqr;

        TargetMatch(int entityId, double distanceSqr) {
            this.entityId = entityId;
            this.distanceSqr = distanceSqr;
        }

        TargetMatch(BlockPos blockPos, double distanceSqr) {
            this.blockPos = blockPos;
            this.distanceSqr = distanceSqr;
        }
    }

    /**
     * 查找准星范围内有处决线且视角轨迹重叠的目标
     */
    private static TargetMatch findMatchingTarget(Player player, float slashAngle) {
        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();

        TargetMatch bestMatch = null;
        // Entities and blocks compete for the smallest squared distance, so a nearer block wins
        // over a farther entity.
        double minDistanceSqr = Double.MAX_VALUE;

        // 检查实体
        var allEntityLines = ExecuteLineClientManager.getAllLines();
        for (var entry : allEntityLines.entrySet()) {
            int entityId = entry.getKey();
            ExecuteLineData lineData = entry.getValue();

            // Lines are keyed by entity id, so ids that no longer resolve in the client level, or
            // that resolve to dead entities, are skipped.
            Entity entity = player.level().getEntity(entityId);
            if (entity == null || !entity.isAlive()) {
                continue;
            }

            // 使用实体中心点进行检测
            Vec3 targetCenter = entity.position().add(0, entity.getBbHeight() / 2.0f, 0);
            // Tests half the bounding-box height above the entity's position, so an entity 1.8
            // blocks tall is tested 0.9 above its feet.
            TargetMatch match = checkTarget(player, eyePos, lookVec, slashAngle, lineData, targetCenter);
            if (match != null) {
                match.entityId = entityId;
                if (match.distanceSqr < minDistanceSqr) {
                    minDistanceSqr = match.distanceSqr;
                    bestMatch = match;
                }
            }
        }

        // 检查方块
        var allBlockLines = ExecuteLineClientManager.getAllBlockLines();
        for (var entry : allBlockLines.entrySet()) {
            BlockPos blockPos = entry.getKey();
            ExecuteLineData lineData = entry.getValue();

            // 跳过空气方块
            if (player.level().isEmptyBlock(blockPos)) {
                continue;
            }

            // 使用方块中心点进行检测
            Vec3 blockCenter = blockPos.getCenter();
            TargetMatch match = checkTarget(player, eyePos, lookVec, slashAngle, lineData, blockCenter);
            if (match != null) {
                match.blockPos = blockPos;
                if (match.distanceSqr < minDistanceSqr) {
                    minDistanceSqr = match.distanceSqr;
                    bestMatch = match;
                }
            }
        }

        return bestMatch;
    }

    /**
     * 检查单个目标是否匹配
     * @param player 玩家
     * @param eyePos 眼睛位置
     * @param lookVec 视线方向（玩家看向的方向）
     * @param slashAngle 斩击角度
     * @param lineData 处决线数据
     * @param targetPos 目标位置（实体中心或方块中心）
     * @return TargetMatch（entityId=-1）或 null
     */
    private static TargetMatch checkTarget(Player player, Vec3 eyePos, Vec3 lookVec,
                                           float slashAngle, ExecuteLineData lineData,
                                           Vec3 targetPos) {
        // 检查距离
        double distanceSqr = eyePos.distanceToSqr(targetPos);
        // Compared as squares, so the limit is 36 for the 6-block range and no square root is
        // taken.
        if (distanceSqr > ATTACK_RANGE * ATTACK_RANGE) {
            return null;
        }

        // 检查目标是否在玩家准星正前方锥形范围内（半角约72度）
        Vec3 toTarget = targetPos.subtract(eyePos).normalize();
        double dot = lookVec.dot(toTarget);
        // The dot product of two unit vectors is the cosine of the angle between them, so 0.3
        // admits targets up to about 72.5 degrees off the look direction.
        if (dot < 0.3) {  // cos(72°) ≈ 0.3
            return null;
        }

        // 检查斩击角度是否匹配处决线角度
        float lineAngle = lineData.getAngle();
        // Normalising handles wrap-around: a slash of 3.0 against a line of -3.0 differs by 6.0
        // raw but by about 0.28 after subtracting 2π, which is inside the roughly 0.35-radian
        // tolerance.
        float angleDiff = Math.abs(normalizeAngle(slashAngle - lineAngle));
        double tolerance = Math.toRadians(ANGLE_TOLERANCE);

        if (angleDiff <= tolerance) {
            return new TargetMatch(-1, distanceSqr);
        }

        return null;
    }

    /**
     * 发送斩击请求到服务端
     * @param entityId 实体ID，-1表示方块
     * @param blockPos 方块位置，null表示实体
     * @param slashAngle 斩击角度
     */
    private static void sendSlashRequest(int entityId, BlockPos blockPos, float slashAngle) {
        ExecuteLineSlashC2SPacket packet = new ExecuteLineSlashC2SPacket(
                entityId,
                blockPos,
                slashAngle
        );

        ClientPacketDistributor.sendToServer(packet);
    }

    /**
     * 标准化角度到 [-π, π] 范围
     */
    private static float normalizeAngle(float angle) {
        // Each loop shifts the value by a full turn until it lies in [-π, π]; the difference of
        // two angles already in that range needs at most one shift.
        while (angle > Math.PI) {
            angle -= 2 * Math.PI;
        }
        while (angle < -Math.PI) {
            angle += 2 * Math.PI;
        }
        return angle;
    }

    /**
     * 获取追踪起始点(用于渲染)
     */
    public static float getStartPitch() {
        // Along with getStartYaw, this keeps returning the last start after tracking stops,
        // because stopTracking does not reset either field.
        return startPitch;
    }

    public static float getStartYaw() {
        return startYaw;
    }
}
