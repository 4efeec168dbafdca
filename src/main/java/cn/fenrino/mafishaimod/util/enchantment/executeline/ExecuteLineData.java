package cn.fenrino.mafishaimod.util.enchantment.executeline;

import net.minecraft.world.phys.Vec3;

/**
 * 处决线数据类
 * 存储每个实体/方块的处决线信息
 */
public class ExecuteLineData {
    /**
     * In radians, compared against slash angles.
     */
    private final float angle;              // 线的角度（弧度）
    private final long createdTick;         // 创建时的 tick

    private static final int DURATION_TICKS = 100;  // 5秒 = 100 ticks
    private static final float ANGLE_TOLERANCE = (float) Math.toRadians(15.0);  // 15度容差

    public ExecuteLineData(float angle, long createdTick) {
        this.angle = angle;
        this.createdTick = createdTick;
    }

    public float getAngle() {
        return angle;
    }

    public long getCreatedTick() {
        return createdTick;
    }

    /**
     * 检查处决线是否已过期
     * @param currentTick 当前 tick
     * @return 如果已过期返回 true
     */
    public boolean isExpired(long currentTick) {
        // Expiry is inclusive at 100 elapsed ticks. A line created at tick 40 counts as expired
        // from tick 140.
        return currentTick - createdTick >= DURATION_TICKS;
    }

    /**
     * 获取处决线的剩余生命比例 (0.0-1.0)
     * @param currentTick 当前 tick
     * @return 1.0 = 刚创建，0.0 = 即将过期
     */
    public float getLifetimeRatio(long currentTick) {
        long elapsed = currentTick - createdTick;
        // Clamped at 0 after expiry. For example, 25 ticks elapsed gives 0.75. A currentTick
        // earlier than createdTick gives a value above 1.
        return Math.max(0, 1.0f - (float) elapsed / DURATION_TICKS);
    }

    /**
     * 检查攻击角度是否与此处决线匹配
     * @param attackAngle 攻击角度（弧度）
     * @return 如果匹配返回 true
     */
    public boolean matchesAttackAngle(float attackAngle) {
        // 标准化角度差
        float diff = Math.abs(normalizeAngle(attackAngle - angle));
        // Inclusive, 15° to either side of the line angle.
        return diff <= ANGLE_TOLERANCE;
    }

    /**
     * 标准化角度到 [-π, π] 范围
     * @param angle 角度（弧度）
     * @return 标准化后的角度
     */
    private float normalizeAngle(float angle) {
        // Each pass removes one full turn, so an input several turns out of range takes several
        // passes.
        while (angle > Math.PI) {
            angle -= 2 * Math.PI;
        }
        while (angle < -Math.PI) {
            angle += 2 * Math.PI;
        }
        return angle;
    }

    /**
     * 计算处决线的起点和终点（用于渲染）
     * 线段穿过实体中心，方向沿处决线角度
     * @param entityHeight 实体高度（用于计算线段长度）
     * @return 长度为2的 Vec3 数组，[0] 为起点，[1] 为终点（相对于实体中心的局部坐标）
     */
    public Vec3[] getLineEndpoints(float entityHeight) {
        // 线段长度为实体高度的 1.2 倍
        float lineLength = entityHeight * 1.2F;
        float halfLength = lineLength / 2.0F;

        // 计算处决线角度对应的方向
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);

        // 起点和终点关于实体中心对称
        Vec3 start = new Vec3(-halfLength * cos, -halfLength * sin + entityHeight / 2.0F, 0);
        Vec3 end = new Vec3(halfLength * cos, halfLength * sin + entityHeight / 2.0F, 0);

        return new Vec3[]{start, end};
    }

    public static int getDurationTicks() {
        return DURATION_TICKS;
    }

    public static float getAngleTolerance() {
        return ANGLE_TOLERANCE;
    }
}
