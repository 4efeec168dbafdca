/*
 * Draws a carried entity by loading it from its stored NBT into a client-side instance and
 * submitting it through that entity type's own renderer. renderEntity runs the steps in order:
 * getOrCreateEntity, then getOrCreateRenderState, then applyAnimationState, then an optional
 * pose-stack swing, then submit. getOrCreateRenderState refreshes the state each call, zeroes walk
 * and facing values, and in combat mode copies the player's attack progress into it. The two
 * static caches are keyed by the carried data's UUID and are emptied only by clearCache or by a
 * change of client level. The other helpers turn an item's use animation and use time in ticks
 * into pose-stack moves for first and third person views; getUseTimeTicks and getUseProgress
 * supply those inputs.
 */
package cn.fenrino.mafishaimod.client.renderer;

import cn.fenrino.mafishaimod.component.CarriedEntityData;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.IronGolemRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;

/**
 * Helper class for rendering carried entities with animation support.
 *
 * This class delegates to the original entity's renderer and render state for rendering,
 * then applies our animation overrides on top.
 */
public class CarriedEntityRenderHelper {

    /**
     * Cache of created entity instances for rendering.
     */
    private static final Map<UUID, Entity> entityCache = new HashMap<>();

    /**
     * Cache of render states for entities.
     */
    private static final Map<UUID, EntityRenderState> renderStateCache = new HashMap<>();

    /**
     * The client level the cached entities were made in; a change of level empties both caches.
     */
    private static net.minecraft.world.level.Level cacheLevel;

    /**
     * Renders a carried entity.
     *
     * @param data The entity data
     * @param poseStack The pose stack (should already have transforms applied)
     * @param nodeCollector The submit node collector
     * @param packedLight The light level
     * @param animationMode 0 = static, 1 = walk/run, 2 = combat
     */
    @SuppressWarnings("unchecked")
    public static <E extends Entity, S extends EntityRenderState> void renderEntity(
            CarriedEntityData data,
            PoseStack poseStack,
            SubmitNodeCollector nodeCollector,
            int packedLight,
            int animationMode
    ) {
        // 获取 Minecraft 实例
        Minecraft mc = Minecraft.getInstance();
        // With no client level there is nowhere to load the entity into, so nothing is drawn this
        // frame.
        if (mc.level == null) {
            return;
        }

        // 获取或创建实体实例
        Entity entity = getOrCreateEntity(data, mc);
        // A null here means the NBT could not be loaded into an entity, and the frame is skipped.
        // Failed loads are not cached, so the next call tries again.
        if (entity == null) {
            return;
        }

        // 获取对应实体类型的渲染器
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        // The unchecked casts bind E and S to whatever renderer the dispatcher returns for this
        // entity's type. They exist so that extractRenderState and submit type-check against the
        // same state class.
        EntityRenderer<E, S> renderer = (EntityRenderer<E, S>) dispatcher.getRenderer((E) entity);

        // 获取或创建渲染状态
        S renderState = getOrCreateRenderState(data, (E) entity, renderer, animationMode,
                                                mc.player);
        if (renderState == null) {
            return;
        }

        // 设置光照
        renderState.lightCoords = packedLight;

        // 清除之前的阴影信息
        renderState.shadowPieces.clear();

        // 应用自定义动画状态
        applyAnimationState(data, renderState);

        // 创建相机状态
        CameraRenderState cameraState = new CameraRenderState();
        cameraState.initialized = true;

        // 对于战斗模式（2），如果渲染状态本身没有攻击动画，手动添加挥手动画
        boolean needsSwingAnimation = (animationMode == 2)
                && !hasOwnAttackAnimation(renderState);
        // Combat swing on the pose stack is only for states that have no attack fields of their
        // own. getAttackAnim is 0 when the player is not swinging, and the pose is then left
        // untouched.
        if (needsSwingAnimation && mc.player != null) {
            float partialTick = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
            float attackAnim = mc.player.getAttackAnim(partialTick);
            if (attackAnim > 0.0f) {
                // The rotations go into the caller's current pose entry before submit, so they
                // tilt the whole model rather than one limb. No push or pop happens here.
                applySwingAnimation(poseStack, attackAnim);
            }
        }

        // 提交实体渲染到节点收集器
        try {
            // Any exception thrown by the renderer is swallowed. A failing entity drops out of
            // this frame instead of ending the render pass.
            renderer.submit(renderState, poseStack, nodeCollector, cameraState);
        } catch (Exception e) {
            // 静默处理渲染错误
        }
    }

    /**
     * 检测渲染状态是否自带攻击动画（HumanoidRenderState、IronGolemRenderState
     * 的 attackTicksRemaining、ArmedEntityRenderState）。
     */
    private static boolean hasOwnAttackAnimation(EntityRenderState renderState) {
        // These state types carry attack fields that getOrCreateRenderState fills in combat mode.
        // Adding the pose-stack swing on top of them would play the motion twice.
        return (renderState instanceof HumanoidRenderState)
                || (renderState instanceof IronGolemRenderState)
                || (renderState instanceof ArmedEntityRenderState);
    }

    /**
     * 直接对 PoseStack 施加挥手动画。
     */
    private static void applySwingAnimation(PoseStack poseStack, float attackAnim) {
        // Example with attackAnim 0.25: sin(0.25π) ≈ 0.707, and sqrt(0.25) = 0.5 gives sin(0.5π) =
        // 1. That yields an X tilt of 30°, a Y turn of about -7.07° and a Z roll of about -3.54°.
        // All three angles are 0 at progress 0 and at progress 1.
        float swingProgress = Mth.sin(attackAnim * (float) Math.PI);
        float swingProgress2 = Mth.sin(Mth.sqrt(attackAnim) * (float) Math.PI);
        poseStack.mulPose(Axis.XP.rotationDegrees(swingProgress2 * 30F));
        poseStack.mulPose(Axis.YP.rotationDegrees(swingProgress * -10F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(swingProgress * -5F));
    }

    /**
     * 第一人称视角下应用种类专属的使用动画。
     */
    public static void applyUseAnimationFirstPerson(PoseStack poseStack,
            ItemUseAnimation useAnimation, float useTimeTicks, boolean isRightHand,
            float partialTick) {
        // The sign mirrors sideways offsets and yaw so a left hand gets the reflection of the
        // right-hand pose.
        int handSign = isRightHand ? 1 : -1;

        switch (useAnimation) {
            case SPEAR: {
                // The spear raise reaches full at 12 ticks. At 6 ticks progress is 0.5 and
                // easeInOutBack(0.5) is 0.5. The translate is then (0.075·sign, -0.0375, 0.025),
                // the X tilt is 25°, and the Y turn is already at its full 90°.
                float raiseProgress = Math.min(useTimeTicks / 12.0f, 1.0f);
                // The eased curve dips below 0 just after the start and rises above 1 before the
                // end. As a result the 50° tilt briefly reverses early on and overshoots late.
                float raiseProgressEased = easeInOutBack(raiseProgress);

                // 第一阶段：整体运动
                // 1. 平移：向持械手一侧(X)、向下(-Y)、向前(+Z)
                poseStack.translate(
                        raiseProgress * 0.15f * handSign,
                        raiseProgress * -0.075f,
                        raiseProgress * 0.05f);

                // 2. X轴倾转：50°，配合弹性曲线
                poseStack.mulPose(Axis.XP.rotationDegrees(50.0f * raiseProgressEased));

                // 3. Y轴旋转 90°，在前半段完成
                poseStack.mulPose(Axis.YN.rotationDegrees(
                        -90.0f * handSign * Math.min(raiseProgress * 2.0f, 1.0f)));

                // 第二阶段：持续的细微晃动
                if (raiseProgress > 0.5f) {
                    // Sway intensity grows from 0 at progress 0.5 to 1 at full raise, giving at
                    // most ±2° about X. The sine keeps running on raw ticks, so the wobble
                    // continues after the raise ends.
                    float swayIntensity = (raiseProgress - 0.5f) * 2.0f;
                    float sway = Mth.sin(useTimeTicks * 0.5f) * swayIntensity * 2.0f;
                    poseStack.mulPose(Axis.XP.rotationDegrees(sway));
                }
                break;
            }

            case BLOCK: {
                // 固定的盾牌格挡动画
                poseStack.translate(0.14142136f * handSign * -1.0f, 0.08f, 0.14142136f);
                poseStack.mulPose(Axis.XP.rotationDegrees(50.0f));
                poseStack.mulPose(Axis.YP.rotationDegrees(handSign * 100.0f));
                break;
            }

            case TRIDENT: {
                // 三叉戟蓄力，基于物品使用时长
                poseStack.translate(handSign * -0.5f, 1.7f, 0.1f);
                poseStack.mulPose(Axis.YP.rotationDegrees(handSign * 35.3f));
                poseStack.mulPose(Axis.ZP.rotationDegrees(handSign * -50.0f));
                // The trident charge is full at 10 ticks. Tremble only starts once charge passes
                // 0.1, that is, after 1 tick.
                float chargeProgress = Math.min(useTimeTicks / 10.0f, 1.0f);
                // 蓄力超过 0.1 后才晃动
                if (chargeProgress > 0.1f) {
                    // The sine runs on raw ticks, and its amplitude scales with (charge − 0.1).
                    // The vertical shake therefore peaks at 0.9 × 0.004 = 0.0036.
                    float trembleIntensity = Mth.sin((useTimeTicks - 0.1f) * 1.3f);
                    float trembleScale = chargeProgress - 0.1f;
                    poseStack.translate(0.0f, trembleIntensity * trembleScale * 0.004f, 0.0f);
                }

                // Example at 5 ticks: charge is 0.5, so the model moves 0.1 along Z and is
                // stretched 1.1 times along Z.
                poseStack.translate(0.0f, 0.0f, chargeProgress * 0.2f);
                poseStack.scale(1.0F, 1.0F, 1.0F + chargeProgress * 0.2F);
                // Using the negative Y axis with a positive angle turns the model by -45° × sign
                // about +Y.
                poseStack.mulPose(Axis.YN.rotationDegrees(handSign * 45.0f));
            }
                break;

            case BOW: {
                // 弓的蓄力动画
                float chargeProgress = Math.min(useTimeTicks / 20, 1.0F);
                // The power curve (p² + 2p) / 3 makes the draw start fast and ease off. At 10
                // ticks p is 0.5, which gives (0.25 + 1) / 3 ≈ 0.417.
                chargeProgress = (chargeProgress * chargeProgress + chargeProgress * 2.0F) / 3.0F;
                if (chargeProgress > 1.0F) {
                    chargeProgress = 1.0F;
                }
                poseStack.translate(handSign * -0.2785682F, 0.18344387F, 0.15731531F);
                poseStack.mulPose(Axis.XP.rotationDegrees(-13.935F));
                poseStack.mulPose(Axis.YP.rotationDegrees(handSign * 35.3F));
                poseStack.mulPose(Axis.ZP.rotationDegrees(handSign * -9.785F));
                // With the 10-tick power of about 0.417, the bow is pushed about 0.0167 along Z
                // and stretched about 1.083 times along Z.
                poseStack.translate(0.0F, 0.0F, chargeProgress * 0.04F);
                poseStack.scale(1.0F, 1.0F, 1.0F + chargeProgress * 0.2F);
                poseStack.mulPose(Axis.YN.rotationDegrees(handSign * 45.0F));
                break;
            }

            // Every other animation kind leaves the pose stack unchanged.
            case NONE:
            case EAT:
            case DRINK:
            case BRUSH:
            default:
                break;
        }
    }

    /**
     * 第一人称视角下应用种类专属的使用动画（进度乘以 20 换算为 tick）。
     */
    public static void applyUseAnimationFirstPerson(PoseStack poseStack, ItemUseAnimation useAnimation, float useProgress, boolean isRightHand) {
        // Progress is converted to ticks at 20 per unit, so getUseProgress 0.5 becomes 10 ticks.
        // Since getUseProgress is capped at 1, this path never sees more than 20 ticks.
        applyUseAnimationFirstPerson(poseStack, useAnimation, useProgress * 20f, isRightHand, 0f);
    }

    /**
     * 第三人称视角下应用种类专属的使用动画。
     */
    public static void applyUseAnimationThirdPerson(PoseStack poseStack, ItemUseAnimation useAnimation, float useTimeTicks, boolean isRightHand) {
        int handSign = isRightHand ? 1 : -1;

        switch (useAnimation) {
            case SPEAR: {
                // The third-person spear also fills in 12 ticks, but it uses a reflected OutBack
                // curve instead of InOutBack.
                float raiseProgress = Math.min(useTimeTicks / 12.0f, 1.0f);
                // 1 − easeOutBack(1 − p) is 0 at p = 0 and 1 at p = 1. At p = 0.5,
                // easeOutBack(0.5) ≈ 1.088, so the eased value is about -0.088. The model
                // therefore first drifts slightly backward (about +0.033 Z) before pushing out.
                float raiseProgressEased = 1.0f - easeOutBack(1.0f - raiseProgress);
                // Z轴推出，OutBack弹性曲线
                poseStack.translate(0.0f, 0.0f, -0.38f * raiseProgressEased);
                // X轴旋转
                poseStack.mulPose(Axis.XP.rotationDegrees(70.0f * raiseProgress));
                // Y轴偏转
                poseStack.mulPose(Axis.YP.rotationDegrees(90.0f * handSign * raiseProgress));
                break;
            }

            case BLOCK: {
                // Block progress fills in 5 ticks, so the shield reaches its final pose after a
                // quarter second at 20 ticks per second.
                float blockProgress = Math.min(useTimeTicks / 5.0f, 1.0f);
                poseStack.translate(-0.1f * handSign * blockProgress, 0.15f * blockProgress, -0.2f * blockProgress);
                poseStack.mulPose(Axis.YP.rotationDegrees(-25.0f * handSign * blockProgress));
                poseStack.mulPose(Axis.XP.rotationDegrees(-10.0f * blockProgress));
                break;
            }

            case TRIDENT: {
                // The third-person trident charge is full at 10 ticks and tilts to -55° about X at
                // full.
                float chargeProgress = Math.min(useTimeTicks / 10.0f, 1.0f);
                poseStack.translate(0.0f, 0.1f * chargeProgress, 0.15f * chargeProgress);
                // 蓄力期间的倾斜角，最大 -55°
                poseStack.mulPose(Axis.XP.rotationDegrees(-55.0f * chargeProgress));
                // 蓄力时晃动
                if (chargeProgress > 0.1f) {
                    // Tremble amplitude scales with charge, so the vertical shake peaks at 0.003
                    // once fully charged.
                    float trembleIntensity = Mth.sin((useTimeTicks - 0.1f) * 1.3f);
                    poseStack.translate(0.0f, trembleIntensity * 0.003f * chargeProgress, 0.0f);
                }
                break;
            }

            case BOW: {
                // 蓄力阶段，进度随使用时长增加
                float chargeProgress = Math.min(useTimeTicks / 20.0f, 1.0f);
                poseStack.translate(0.0f, 0.05f * chargeProgress, 0.1f * chargeProgress);
                poseStack.mulPose(Axis.XP.rotationDegrees(-30.0f * chargeProgress));
                break;
            }

            case NONE:
            case EAT:
            case DRINK:
            case BRUSH:
            default:
                break;
        }
    }

    /** 带弹性超出（overshoot）的 InOutBack 缓动函数。 */
    private static float easeInOutBack(float x) {
        // Use c1=1.70158 (standard easeOutBack overshoot), c2=c1*1.525 for easeInOutBack overshoot.
        float c1 = 1.70158f;
        // c2 comes to about 2.595, which sets how far the curve overshoots at both ends.
        float c2 = c1 * 1.525f;
        // The two halves meet at x = 0.5 with value 0.5. The curve returns 0 at x = 0 and 1 at x =
        // 1.
        return x < 0.5f
                ? (float)(Math.pow(2f * x, 2.0) * ((c2 + 1f) * 2f * x - c2)) / 2f
                : (float)(Math.pow(2f * x - 2f, 2.0) * ((c2 + 1f) * (x * 2f - 2f) + c2) + 2.0) / 2f;
    }

    /** OutBack 缓出曲线，用于 Z 轴推出插值。 */
    private static float easeOutBack(float x) {
        float c1 = 1.70158f;
        float c3 = c1 + 1f;
        // This returns 0 at x = 0 and 1 at x = 1, and about 1.088 at x = 0.5, which is the
        // overshoot.
        return (float)(1.0 + c3 * Math.pow(x - 1f, 3.0) + c1 * Math.pow(x - 1f, 2.0));
    }

    /** 获取物品的使用动画种类。 */
    public static ItemUseAnimation getUseAnimation(ItemStack stack) {
        // An empty stack maps to NONE, so both switch methods fall through without changing the
        // pose.
        if (stack.isEmpty()) {
            return ItemUseAnimation.NONE;
        }
        return stack.getUseAnimation();
    }

    /**
     * 计算物品的使用时长（tick）：玩家正在使用该物品时，返回已使用的 tick；
     * 否则为 0。使用 useDuration - (useRemainingTicks - partialTick + 1) 平滑插值。
     */
    public static float getUseTimeTicks(Player player, ItemStack stack, float partialTick) {
        // This is a reference comparison: only the exact stack object the player is using counts.
        // An equal copy gets 0.
        if (!player.isUsingItem() || player.getUseItem() != stack) {
            return 0f;
        }
        int useDuration = stack.getUseDuration(player);
        int useRemaining = player.getUseItemRemainingTicks();
        // Example: with duration 72000, 71990 ticks remaining and partialTick 0.5, the result is
        // 72000 − (71990 − 0.5 + 1) = 9.5 ticks.
        return useDuration - (useRemaining - partialTick + 1.0f);
    }

    /**
     * 计算物品的使用进度，以 20 tick 为满，上限为 1。
     */
    public static float getUseProgress(Player player, ItemStack stack) {
        // A partial tick of 0 makes progress step once per whole tick. Progress reaches 1 at 20
        // ticks and stays there.
        float useTime = getUseTimeTicks(player, stack, 0.0f);
        return Math.min(useTime / 20.0f, 1.0f);
    }

    /**
     * 渲染携带的实体的兼容方法。
     * freezeAnimation 为 true 时使用静态模式，否则使用移动动画模式。
     */
    public static void renderEntity(
            CarriedEntityData data,
            PoseStack poseStack,
            SubmitNodeCollector nodeCollector,
            int packedLight,
            boolean freezeAnimation
    ) {
        // This overload only ever picks mode 0 or 1, never combat mode 2.
        renderEntity(data, poseStack, nodeCollector, packedLight,
            freezeAnimation ? 0 : 1);
    }

    /**
     * Gets or creates an entity instance for rendering.
     */
    private static Entity getOrCreateEntity(CarriedEntityData data, Minecraft mc) {
        // The key comes from the carried data, so any two payloads with the same UUID share one
        // entity and one render state.
        UUID cacheKey = data.uniqueId();

        // Levels are compared by reference. The check runs before the lookup, so entities made in
        // a previous level are never returned.
        if (cacheLevel != mc.level) {
            clearCache();
            cacheLevel = mc.level;
        }
        // 检查缓存
        if (entityCache.containsKey(cacheKey)) {
            // A cached entity is reused as-is. Changes to the stored NBT under the same UUID only
            // show after clearCache for that UUID.
            return entityCache.get(cacheKey);
        }

        // 从 NBT 创建实体
        if (mc.level != null) {
            // The callback returns each loaded entity unchanged, so nothing here adds the entity
            // to the level.
            Entity entity = EntityType.loadEntityRecursive(
                data.entityNbt(),
                mc.level,
                EntitySpawnReason.LOAD,
                e -> e
            );

            if (entity != null) {
                entityCache.put(cacheKey, entity);
                return entity;
            }
        }

        return null;
    }

    /**
     * Gets or creates a render state for the entity.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Entity, S extends EntityRenderState> S getOrCreateRenderState(
            CarriedEntityData data,
            E entity,
            EntityRenderer<E, S> renderer,
            int animationMode,
            Player player
    ) {
        UUID cacheKey = data.uniqueId();

        // 检查缓存
        S renderState = (S) renderStateCache.get(cacheKey);

        // 如果没有缓存，创建新的渲染状态
        if (renderState == null) {
            // 使用渲染器创建渲染状态
            renderState = renderer.createRenderState(entity, 0.0f);
            // One state object is made per UUID and reused. Extraction below overwrites its fields
            // on each call.
            renderStateCache.put(cacheKey, renderState);
        }

        // 获取部分 tick 用于平滑过渡
        final float partialTick = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);

        switch (animationMode) {
            case 0 -> {
                // 静态模式：以 partialTick 0 提取，并把移动动画与朝向强制为0
                renderer.extractRenderState(entity, renderState, 0.0f);
                // Zeroing after extraction overrides the real entity's walk cycle and rotations,
                // so the model faces straight along the pose stack's frame.
                if (renderState instanceof LivingEntityRenderState livingState) {
                    livingState.walkAnimationPos = 0.0f;
                    livingState.walkAnimationSpeed = 0.0f;
                    livingState.bodyRot = 0.0f;
                    livingState.yRot = 0.0f;
                    livingState.xRot = 0.0f;
                }
            }

            // This mode zeroes the same fields as mode 0. It differs only in passing the live
            // partial tick to extraction.
            case 1 -> {
                // 移动动画模式：按 partialTick 提取
                renderer.extractRenderState(entity, renderState, partialTick);
                if (renderState instanceof LivingEntityRenderState livingState) {
                    // 重置走路动画与身体/头部朝向
                    livingState.walkAnimationPos = 0.0f;
                    livingState.walkAnimationSpeed = 0.0f;
                    livingState.bodyRot = 0.0f;
                    livingState.yRot = 0.0f;
                    livingState.xRot = 0.0f;
                }
            }

            case 2 -> {
                // 战斗模式：同步玩家的攻击动画
                renderer.extractRenderState(entity, renderState, partialTick);
                if (renderState instanceof LivingEntityRenderState livingState) {
                    livingState.walkAnimationPos = 0.0f;
                    livingState.walkAnimationSpeed = 0.0f;
                    livingState.bodyRot = 0.0f;
                    livingState.yRot = 0.0f;
                    livingState.xRot = 0.0f;
                    if (player != null) {
                        // The swinging hand is mapped to a body side. A main-hand swing uses the
                        // main arm, and an off-hand swing uses the opposite one, so a left-handed
                        // player swinging the off hand gives RIGHT.
                        float playerAttackAnim = player.getAttackAnim(partialTick);
                        HumanoidArm swingingArm = player.swingingArm == InteractionHand.MAIN_HAND ?
                                                       player.getMainArm() : player.getMainArm().getOpposite();
                        // Humanoid states are tested first so they also receive attackArm.
                        if (renderState instanceof HumanoidRenderState humanoidState) {
                            humanoidState.attackTime = playerAttackAnim;
                            humanoidState.attackArm = swingingArm;
                        } else if (renderState instanceof ArmedEntityRenderState armedState) {
                            armedState.attackTime = playerAttackAnim;
                        } else if (renderState instanceof IronGolemRenderState ironGolemState) {
                            // attackTicksRemaining 是剩余 tick 数，按 10 tick 的攻击时长换算
                            if (playerAttackAnim > 0) {
                                // Attack progress is turned into ticks left of a 10-tick swing.
                                // Progress 0.3 gives 7 ticks; progress 0 gives 0, leaving the
                                // golem's arms at rest.
                                ironGolemState.attackTicksRemaining = 10.0f * (1.0f - playerAttackAnim);
                            } else {
                                ironGolemState.attackTicksRemaining = 0.0f;
                            }
                        }
                    }
                }
            }
            // For any other mode nothing is extracted. The state is returned as the last call left
            // it, or as createRenderState made it.
            default -> {
            }
        }

        return renderState;
    }

    /**
     * Applies animation state from CarriedEntityAnimationManager to render state.
     */
    private static void applyAnimationState(
            CarriedEntityData data,
            EntityRenderState renderState
    ) {
        // The animation state is looked up under the same UUID as the caches; null means no hurt
        // or death overrides apply.
        CarriedEntityAnimationManager.AnimationState animState =
            CarriedEntityAnimationManager.getAnimationState(data.uniqueId());

        if (animState == null) {
            return;
        }

        // Access the underlying LivingEntityRenderState for hurt/death effects
        if (renderState instanceof LivingEntityRenderState livingState) {
            // Apply hurt effect
            if (animState.hurtTime > 0) {
                // The overlay is only ever turned on here; this method never turns it off.
                livingState.hasRedOverlay = true;
            }

            // Apply death animation tilt
            if (animState.isDying) {
                // Death time is copied only while the carried entity is flagged as dying.
                livingState.deathTime = animState.deathTime;
            }
        }
    }

    /**
     * Calculates scale factor for entity rendering based on its size.
     * Scales up small entities and scales down large entities.
     *
     * @param data The entity data
     * @param targetSize Target size for scaling
     * @param minScale Minimum scale factor
     * @param maxScale Maximum scale factor
     * @return Calculated scale factor
     */
    public static float calculateScale(CarriedEntityData data, float targetSize, float minScale, float maxScale) {
        // Example: width 0.6, height 1.8 and target 1.0 give about 0.556 before clamping. If both
        // sizes are 0 and the target is positive, the division gives infinity, which clamps to
        // maxScale.
        float maxDimension = Math.max(data.entityWidth(), data.entityHeight());
        float scale = targetSize / maxDimension;

        // Clamp to reasonable bounds
        scale = Math.min(scale, maxScale);
        // The max bound is applied first and the min bound last, so if minScale exceeds maxScale
        // the result is minScale.
        scale = Math.max(scale, minScale);

        return scale;
    }

    /**
     * 清除所有缓存的实体和渲染状态。
     */
    public static void clearCache() {
        // Both maps are cleared together because each render state belongs to the cached entity
        // with the same key. cacheLevel is left as it is.
        entityCache.clear();
        renderStateCache.clear();
    }

    /**
     * Clears cache for a specific entity.
     */
    public static void clearCache(UUID uniqueId) {
        // Removing both entries makes the next render reload the entity from its current NBT and
        // build a new render state.
        entityCache.remove(uniqueId);
        renderStateCache.remove(uniqueId);
    }
}
