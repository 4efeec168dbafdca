/*
 * Runs on the client every tick and turns the attack key into UBW blade commands. Each command
 * moves the blade entities on the client right away and sends a packet to the server. The hold is
 * measured in ticks. Holding the key for 10 or more ticks enters sweep mode, which raises each
 * stuck UBW blade in sight once per hold. A shorter press is acted on at release. Inside the
 * bounded field with a UBW item in the main hand, it raises all nearby stuck blades and relaunches
 * the ones already raised. Otherwise it raises the blade under the crosshair, or, if there is
 * none, launches all raised blades in a random formation. FormationManager holds the ids of raised
 * blades for all these paths. The recent-click flag of OnPlayerLeftClick gates single clicks and
 * formation launches, and is consumed after each action.
 */
package cn.fenrino.mafishaimod.event;

import cn.fenrino.mafishaimod.entity.ThrownEnchantedItem;
import cn.fenrino.mafishaimod.network.packet.BatchActivateC2SPacket;
import cn.fenrino.mafishaimod.network.packet.BatchRedirectC2SPacket;
import cn.fenrino.mafishaimod.network.packet.RedirectProjectileC2SPacket;
import cn.fenrino.mafishaimod.util.enchantment.ubw.UBWClientState;
import cn.fenrino.mafishaimod.util.enchantment.ubw.UBWEnchantmentHelper;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * UBW 刀交互处理事件处理器
 *
 * 通过客户端Tick循环检测长按状态，判断单击或长按扫动
 */
@EventBusSubscriber(modid = "mafishaimod", value = Dist.CLIENT)
public class UBWBladeInteractionHandler {

    // 射线检测范围（格）
    private static final double RAY_DISTANCE = 100.0;
    // 大量召唤范围（格）
    private static final double MASS_SUMMON_RADIUS = 32.0;

    // 上次激活时间（防止连续激活）
    private static long lastActivationTime = 0;
    /**
     * This cooldown is in wall-clock milliseconds and only limits the single-click path.
     */
    private static final long ACTIVATION_COOLDOWN = 200; // 200ms冷却

    // 长按和队形飞行相关
    private static int holdTicks = 0;

    /**
     * 获取当前是否处于长按扫动模式
     */
    public static boolean isSweepModeActive() {
        return sweepModeActive;
    }
    /**
     * True from the tenth held tick until the key is released.
     */
    private static boolean sweepModeActive = false;
    private static final int SWEEP_THRESHOLD = 10;
    /**
     * Holds the ids raised during the current hold, so a blade that stays in sight over several
     * ticks is sent only once. It is cleared on release.
     */
    private static final java.util.Set<Integer> sweepActivatedBlades = new java.util.HashSet<>();

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player or level, as on the title screen, there is nothing to act on.
        if (mc.player == null || mc.level == null) return;

        Player player = mc.player;
        boolean attackKeyDown = mc.options.keyAttack.isDown();

        if (attackKeyDown) {
            holdTicks++;

            if (holdTicks >= SWEEP_THRESHOLD) {
                sweepModeActive = true;

                // 长按扫动模式：激活视线内的刀
                ThrownEnchantedItem targetBlade = findUBWBladeInSight(player);
                // A redirect level of 0 marks a blade that has not been raised yet.
                if (targetBlade != null && targetBlade.isStuckInGround() &&
                        targetBlade.getRedirectLevel() == 0 && !sweepActivatedBlades.contains(targetBlade.getId())) {

                    // The packet and the local lift, upward nudge and disabled gravity match
                    // handleSingleClick, so the blade rises on the client right away.
                    ClientPacketDistributor.sendToServer(new RedirectProjectileC2SPacket(
                            targetBlade.getId(), Vec3.ZERO, 3));
                    targetBlade.setNoGravity(true);
                    targetBlade.setPos(targetBlade.getX(), targetBlade.getY() + 0.5, targetBlade.getZ());
                    targetBlade.setDeltaMovement(new Vec3(0, 0.1, 0));
                    sweepActivatedBlades.add(targetBlade.getId());
                    FormationManager.addBlade(targetBlade.getId());
                }

                // The pending click is consumed on every sweep tick, so a long hold is never read
                // as a click.
                OnPlayerLeftClick.consumeClick();
            }
        } else {
            // 松开按键
            if (holdTicks > 0 && holdTicks < SWEEP_THRESHOLD) {
                // 判断是否在UBW有界领域中
                if (UBWClientState.isInBoundedField() && UBWEnchantmentHelper.hasUBWEnchantmentFromStack(player.getMainHandItem())) {
                    handleMassSummonAndLaunch(mc, player);
                } else if (!handleSingleClick(mc, player)) {
                    handleFormationFlight(player);
                }
            }
            holdTicks = 0;
            sweepModeActive = false;
            sweepActivatedBlades.clear();
        }
    }

    /**
     * 处理单击激活UBW刀
     * @return true 如果成功命中刀并处理
     */
    private static boolean handleSingleClick(Minecraft mc, Player player) {
        // A click is needed. Repeats are limited by the 200 ms cooldown: after an activation at
        // t=1000, one at t=1150 is refused and one at t=1200 is accepted.
        if (!OnPlayerLeftClick.wasLeftClickedRecently()) {
            return false;
        }

        long currentTime = System.currentTimeMillis();

        if (currentTime - lastActivationTime < ACTIVATION_COOLDOWN) {
            return false;
        }

        ThrownEnchantedItem targetBlade = findUBWBladeInSight(player);
        // findUBWBladeInSight only returns UBW blades. The blade must also be stuck with redirect
        // level 0, or this returns false and formation flight is tried.
        if (targetBlade != null && targetBlade.isStuckInGround() && targetBlade.getRedirectLevel() == 0) {
            ClientPacketDistributor.sendToServer(new RedirectProjectileC2SPacket(
                    targetBlade.getId(), Vec3.ZERO, 3));
            targetBlade.setNoGravity(true);
            targetBlade.setPos(targetBlade.getX(), targetBlade.getY() + 0.5, targetBlade.getZ());
            targetBlade.setDeltaMovement(new Vec3(0, 0.1, 0));
            FormationManager.addBlade(targetBlade.getId());
            OnPlayerLeftClick.consumeClick();
            // The cooldown only restarts when a blade was actually activated.
            lastActivationTime = currentTime;
            return true;
        }

        return false;
    }

    /**
     * 处理队形飞行（松开时触发）
     */
    private static void handleFormationFlight(Player player) {
        if (FormationManager.getActivatedBladeIds().isEmpty()) return;
        // Both an active formation and a recent click are needed, or the release does nothing
        // here.
        if (!OnPlayerLeftClick.wasLeftClickedRecently()) return;

        FormationManager.FormationType formation = FormationManager.randomizeFormation();
        Vec3 targetPos = getFormationTargetPosition(player);

        // A copy fixes the order of the ids. The same index i picks each blade's scatter on the
        // client and, through the packet, on the server.
        java.util.List<Integer> bladeIds = new java.util.ArrayList<>(FormationManager.getActivatedBladeIds());
        ClientPacketDistributor.sendToServer(new BatchRedirectC2SPacket(bladeIds, targetPos, formation.ordinal(), player.getLookAngle()));

        Vec3 lookDir = player.getLookAngle();
        for (int i = 0; i < bladeIds.size(); i++) {
            // Blades that the client level does not know are skipped but keep their index, so the
            // scatter slots of the others do not shift.
            Entity e = player.level().getEntity(bladeIds.get(i));
            if (e instanceof ThrownEnchantedItem blade) {
                // 计算最终目标位置（加入散开偏移）
                Vec3 scatter = FormationManager.getTargetScatter(i, bladeIds.size(), lookDir);
                Vec3 actualTarget = targetPos.add(scatter);

                Vec3 mainDir = actualTarget.subtract(blade.position()).normalize();
                Vec3 perturbation = FormationManager.getFormationPerturbation(i, bladeIds.size(), formation, lookDir);
                // The perturbation counts at 0.3 weight, and the sum is normalized again, so the
                // speed below sets the full velocity.
                Vec3 finalDir = mainDir.add(perturbation.scale(0.3)).normalize();
                int redirectLevel = blade.getRedirectLevel();
                if (redirectLevel <= 0) {
                    redirectLevel = 2;
                }
                // A level of 0 or less counts as 2: level 1 gives 1.0, level 2 gives 1.5 and level
                // 3 gives 2.0 per tick.
                double speed = 1.0 + (redirectLevel - 1) * 0.5;
                blade.setDeltaMovement(finalDir.scale(speed));
                blade.setNoGravity(true);
            }
        }

        // Unlike handleFormationFlightForBlades, this path leaves the launched ids in
        // FormationManager.
        OnPlayerLeftClick.consumeClick();
    }

    /**
     * 处理大量召唤并立刻发射
     * 同时召唤新刀和重新排布旧刀
     */
    private static void handleMassSummonAndLaunch(Minecraft mc, Player player) {
        // 在召唤新刀之前，先保存当前已激活的刀ID
        List<Integer> oldBladeIds = new java.util.ArrayList<>(FormationManager.getActivatedBladeIds());
        // The player's box grows by 32 blocks on every side, which makes a cube rather than a
        // sphere.
        AABB searchBox = player.getBoundingBox().inflate(MASS_SUMMON_RADIUS);
        List<Entity> entities = player.level().getEntities(player, searchBox);

        List<Integer> newBladeIds = new java.util.ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ThrownEnchantedItem blade &&
                    blade.isUbwBlade() && blade.isStuckInGround() && blade.getRedirectLevel() == 0) {
                blade.setNoGravity(true);
                blade.setPos(blade.getX(), blade.getY() + 0.5, blade.getZ());
                blade.setDeltaMovement(new Vec3(0, 0.1, 0));
                newBladeIds.add(blade.getId());
                FormationManager.addBlade(blade.getId());
            }
        }

        if (!newBladeIds.isEmpty()) {
            // All new blades go in one batch packet, and none is sent when nothing qualified.
            ClientPacketDistributor.sendToServer(new BatchActivateC2SPacket(newBladeIds));
        }

        // 同时重新排布旧刀（发射到新位置）
        if (!oldBladeIds.isEmpty()) {
            handleFormationFlightForBlades(player, oldBladeIds);
        }

        OnPlayerLeftClick.consumeClick();
    }

    /**
     * 处理指定刀列表的队形飞行（旧刀排布）
     * 类似handleFormationFlight，但操作指定的刀列表
     */
    private static void handleFormationFlightForBlades(Player player, java.util.List<Integer> bladeIds) {
        // Does the same as handleFormationFlight without the click check or consuming a click.
        // Each launched id is then removed from FormationManager.
        FormationManager.FormationType formation = FormationManager.randomizeFormation();
        Vec3 targetPos = getFormationTargetPosition(player);

        // 发送队形飞行数据包到服务端
        ClientPacketDistributor.sendToServer(new BatchRedirectC2SPacket(bladeIds, targetPos, formation.ordinal(), player.getLookAngle()));

        Vec3 lookDir = player.getLookAngle();
        for (int i = 0; i < bladeIds.size(); i++) {
            Entity e = player.level().getEntity(bladeIds.get(i));
            if (e instanceof ThrownEnchantedItem blade) {
                // 计算最终目标位置（加入散开偏移）
                Vec3 scatter = FormationManager.getTargetScatter(i, bladeIds.size(), lookDir);
                Vec3 actualTarget = targetPos.add(scatter);

                Vec3 mainDir = actualTarget.subtract(blade.position()).normalize();
                Vec3 perturbation = FormationManager.getFormationPerturbation(i, bladeIds.size(), formation, lookDir);
                Vec3 finalDir = mainDir.add(perturbation.scale(0.3)).normalize();
                int redirectLevel = blade.getRedirectLevel();
                if (redirectLevel <= 0) {
                    redirectLevel = 2;
                }
                double speed = 1.0 + (redirectLevel - 1) * 0.5;
                blade.setDeltaMovement(finalDir.scale(speed));
                blade.setNoGravity(true);
            }
        }

        // 发射后从FormationManager移除旧刀
        for (int id : bladeIds) {
            // Removing the ids afterwards keeps the relaunched blades from being launched again in
            // the next formation.
            FormationManager.removeBlade(id);
        }
    }

    /**
     * 获取队形飞行的目标位置
     * 优先找视线上最近的生物，否则射线检测视线方向
     * 使用AABB包围盒检测实体
     */
    private static Vec3 getFormationTargetPosition(Player player) {
        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();
        Vec3 entityEndVec = eyePos.add(lookVec.scale(RAY_DISTANCE));

        // 找到玩家视线方向上的最近实体（使用AABB包围盒检测）
        AABB searchBox = new AABB(eyePos, entityEndVec).inflate(1.0);
        java.util.List<Entity> entities = player.level().getEntities(player, searchBox);

        LivingEntity closestEntity = null;
        double closestDist = Double.MAX_VALUE;

        for (Entity e : entities) {
            // The condition comes down to the entity not being the player, so every other living
            // entity counts.
            if (e instanceof LivingEntity living && (!(e instanceof Player) || e != player)) {
                // 使用AABB包围盒更精准的碰撞检测
                AABB box = e.getBoundingBox().inflate(0.3);
                // Each box grows by 0.3 and is tested against the look segment. The closest hit
                // point along the ray wins.
                Optional<Vec3> hit = box.clip(eyePos, entityEndVec);
                if (hit.isPresent()) {
                    double dist = eyePos.distanceTo(hit.get());
                    if (dist < closestDist) {
                        closestDist = dist;
                        closestEntity = living;
                    }
                }
            }
        }

        if (closestEntity != null) {
            // 目标身体中部高度
            return closestEntity.position().add(0, closestEntity.getBbHeight() * 0.5, 0);
        }

        // 射线检测视线方向（15格）
        Vec3 endVec = eyePos.add(lookVec.scale(15.0));
        // Without a living target, a block outline hit within 15 blocks is used, with fluids
        // ignored. Failing that, the point 15 blocks ahead is used.
        HitResult hitResult = player.level().clip(new ClipContext(
                eyePos, endVec,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                player
        ));

        return hitResult.getType() == HitResult.Type.BLOCK ? hitResult.getLocation() : endVec;
    }

    /**
     * 在玩家视线内查找最近的UBW刀
     * 使用AABB边界盒检测，防止假碰撞
     */
    private static ThrownEnchantedItem findUBWBladeInSight(Player player) {
        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();
        Vec3 endPos = eyePos.add(lookVec.scale(RAY_DISTANCE));

        // 创建包含玩家和视线方向的AABB边界盒
        // expandTowards创建从玩家眼睛到视线尽头的边界
        AABB searchBox = player.getBoundingBox()
                .expandTowards(lookVec.scale(RAY_DISTANCE))
                .inflate(1.0); // 稍微扩大一点以包含周围的刀

        List<Entity> entities = player.level().getEntities(player, searchBox);

        ThrownEnchantedItem closestBlade = null;
        double closestDistance = Double.MAX_VALUE;

        for (Entity entity : entities) {
            if (entity instanceof ThrownEnchantedItem blade && blade.isUbwBlade()) {
                // 使用AABB包围盒更精准的碰撞检测，防止假碰撞
                AABB entityBox = entity.getBoundingBox().inflate(0.3);
                // Of the UBW blades whose box, grown by 0.3, crosses the 100-block ray, the one
                // hit nearest the eyes is returned. It is null if there is none.
                Optional<Vec3> intersection = entityBox.clip(eyePos, endPos);
                if (intersection.isPresent()) {
                    double distance = eyePos.distanceTo(intersection.get());
                    if (distance < closestDistance) {
                        closestDistance = distance;
                        closestBlade = blade;
                    }
                }
            }
        }

        return closestBlade;
    }
}
