/*
 * Gives items that carry the charge enchantment a spear arm pose and a custom first-person
 * animation while they are in use. getArmPose picks the pose for the hand that is using the item.
 * applyForgeHandTransform moves that arm to a base position and then calls
 * applyChargeFirstPersonAnimation. That method turns use time and the helper's delay ticks into
 * staged progress values, applies translations and rotations from them, and ends with a short dip
 * after a kinetic hit. Returning true from the hand transform marks it as applied for this frame.
 */
package cn.fenrino.mafishaimod.client;

import cn.fenrino.mafishaimod.util.enchantment.charge.ChargeEnchantmentHelper;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.jspecify.annotations.Nullable;

public class ChargeItemClientExtension implements IClientItemExtensions {

    /**
     * One shared instance, since the constructor is private.
     */
    public static final ChargeItemClientExtension INSTANCE = new ChargeItemClientExtension();

    private ChargeItemClientExtension() {}

    @Override
    public HumanoidModel.@Nullable ArmPose getArmPose(LivingEntity entityLiving, InteractionHand hand, ItemStack itemStack) {
        // Only the hand that is using the item gets the pose; the other hand falls through to
        // null.
        if (entityLiving.isUsingItem() && entityLiving.getUsedItemHand() == hand) {
            if (ChargeEnchantmentHelper.hasChargeEnchantment(itemStack, entityLiving)) {
                return HumanoidModel.ArmPose.SPEAR;
            }
        }
        // Null means no pose override, so the default pose logic stays in charge.
        return null;
    }

    @Override
    public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player,
                                           HumanoidArm arm, ItemStack itemInHand,
                                           float partialTick, float equipProcess,
                                           float swingProcess) {
        // The last test matches the used hand to the arm being drawn. For a left-handed player
        // using the main hand, usedHand==MAIN_HAND is true and arm==mainArm (LEFT) is true, so
        // that arm is transformed and the off arm is not.
        if (player.isUsingItem() && player.getUseItemRemainingTicks() > 0
                && (player.getUsedItemHand() == InteractionHand.MAIN_HAND) == (arm == player.getMainArm())) {
            if (ChargeEnchantmentHelper.hasChargeEnchantment(itemInHand, player)) {
                // Mirrors the x offsets and the Y rotation so a left arm animates as the reverse
                // of a right arm.
                int direction = arm == HumanoidArm.RIGHT ? 1 : -1;

                // 基础位置偏移
                poseStack.translate(direction * 0.56f, -0.52f, -0.72f);

                // 计算蓄力动画
                float useTime = player.getTicksUsingItem() + partialTick;
                // Adding partialTick to the tick count lets the animation move smoothly between
                // game ticks.
                applyChargeFirstPersonAnimation(poseStack, useTime, arm, player);

                return true;
            }
        }
        return false;
    }

    /**
     * 蓄力第一人称动画
     */
    private void applyChargeFirstPersonAnimation(PoseStack poseStack, float useTime,
                                                 HumanoidArm arm, LocalPlayer player) {
        // delayTicks sets how long the raise phase lasts. Sway starts once it ends and ramps up
        // over the next 30 ticks.
        int delayTicks = ChargeEnchantmentHelper.getDelayTicks();
        int direction = arm == HumanoidArm.RIGHT ? 1 : -1;

        // 蓄力进度 (0~1)
        float raiseProgress = clamp(inverseLerp(useTime, 0.0f, delayTicks), 0.0f, 1.0f);
        // Splits the raise into the windows 0 to 0.5, 0.5 to 0.8 and 0.8 to 1. For example,
        // raiseProgress 0.65 gives start 1, middle 0.5 and end 0.
        float raiseProgressStart = clamp(inverseLerp(raiseProgress, 0.0f, 0.5f), 0.0f, 1.0f);
        float raiseProgressMiddle = clamp(inverseLerp(raiseProgress, 0.5f, 0.8f), 0.0f, 1.0f);
        float raiseProgressEnd = clamp(inverseLerp(raiseProgress, 0.8f, 1.0f), 0.0f, 1.0f);

        // 释放过渡进度 (0~1)
        float swayProgress = clamp(inverseLerp(useTime, delayTicks, delayTicks + 30), 0.0f, 1.0f);

        // 震荡系数
        float swayIntensity = 2.0f * outCirc(swayProgress);
        // The two sines run at 19 and 30 degrees per tick. swayIntensity stays 0 until delayTicks
        // is reached, so there is no oscillation during the raise, and it then grows to 2 through
        // outCirc.
        float swayScaleSlow = Mth.sin(useTime * 19.0f * Mth.DEG_TO_RAD) * swayIntensity;
        float swayScaleFast = Mth.sin(useTime * 30.0f * Mth.DEG_TO_RAD) * swayIntensity;

        // === 位置动画 ===
        poseStack.translate(direction * (
                // 基础蓄力位移
                raiseProgress * 0.15f +
                        raiseProgressEnd * -0.05f +
                        // 释放过渡位移
                        swayProgress * -0.1f +
                        // 缓慢震荡
                        swayScaleSlow * 0.005f
        ),
                // 上下震荡
                raiseProgress * -0.075f +
                        raiseProgressMiddle * 0.075f +
                        swayScaleFast * 0.01f,
                // 前后震荡
                raiseProgressStart * 0.05 +
                        raiseProgressEnd * -0.05 +
                        swayScaleSlow * 0.005f
        );

        // === 旋转动画 ===

        // X轴旋转
        float xRotation = -65.0f * inOutBack(raiseProgress) +
                -0.5f * swayScaleFast;
        // inOutBack overshoots its range near both ends before settling at 1, so the tilt ends at
        // -65 degrees.
        poseStack.mulPose(Axis.XP.rotationDegrees(xRotation));

        // Y轴旋转：左右摇摆
        float yRotation = direction * (
                -90.0f * clamp(inverseLerp(raiseProgress, 0.5f, 0.55f), 0.0f, 1.0f) +
                        90.0f * swayProgress +
                        2.0F * swayScaleSlow
        );
        // The Y angle drops by 90 degrees while raiseProgress goes from 0.5 to 0.55. swayProgress
        // then adds the 90 back, so after a full sway only the 2-degree oscillation is left.
        poseStack.mulPose(Axis.YN.rotationDegrees(yRotation));

        // 1. 获取距离上次攻击的时间
        float ticksSinceHit = player.getTicksSinceLastKineticHitFeedback(0.0f);

        // 2. 使用缓动公式计算震动衰减
        float hitFeedback = hitFeedbackAmount(ticksSinceHit);

        // 3. 应用位移
        poseStack.translate(0.0f, -1.0f * hitFeedback, 0.0f);
    }

    // === 辅助函数 ===

    private static float inverseLerp(float value, float min, float max) {
        // Guards against division by zero. If delayTicks is 0, raiseProgress stays 0 instead of
        // becoming NaN or infinite.
        if (max == min) return 0.0f;
        return (value - min) / (max - min);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private static float inOutBack(float t) {
        float c1 = 1.70158f;
        float c2 = c1 * 1.525f;
        return t < 0.5f
                ? (float)(Math.pow(2.0f * t, 2.0) * ((c2 + 1.0f) * 2.0f * t - c2)) / 2.0f
                : (float)(Math.pow(2.0f * t - 2.0f, 2.0) * ((c2 + 1.0f) * (t * 2.0f - 2.0f) + c2) + 2.0f) / 2.0f;
    }

    /**
     * Rises steeply at first and flattens as it nears 1, which gives the sway a quick onset.
     */
    private static float outCirc(float t) {
        return (float) Math.sqrt(1.0 - Math.pow(t - 1.0f, 2.0));
    }

    private static float inCirc(float t) {
        return (float) (1.0 - Math.sqrt(1.0 - Math.pow(t, 2.0)));
    }

    /**
     * Used for the rise after a hit: quick at first, then flattening out toward the peak.
     */
    private static float outQuart(float t) {
        return (float) (1.0 - Math.pow(1.0f - t, 4.0));
    }

    /**
     * Used for the fall after a hit. At 3 ticks the feedback peaks at 0.4*(1-0)=0.4, and from 10
     * ticks on it is 0.4*(1-1)=0.
     */
    private static float inOutSine(float t) {
        return (float) (-(Math.cos(Math.PI * t) - 1.0) / 2.0);
    }

    /**
     * 打击反馈动画计算
     * @param ticksSinceEnemyHit 自上次打击敌人以来的游戏刻数
     * @return 动画幅度
     */
    private static float hitFeedbackAmount(float ticksSinceEnemyHit) {
        // 第一阶段：从1-3刻快速抬起到峰值
        float p1 = clamp(inverseLerp(ticksSinceEnemyHit, 1.0f, 3.0f), 0f, 1f);

        // 第二阶段：从3-10刻缓慢回落到0
        float p2 = clamp(inverseLerp(ticksSinceEnemyHit, 3.0f, 10.0f), 0f, 1f);

        // 组合两个阶段的动画效果
        // 第一阶段：outQuart缓出快速抬起
        // 第二阶段：inOutSine缓入缓出缓慢回落
        return 0.4F * (outQuart(p1) - inOutSine(p2));
    }
}
