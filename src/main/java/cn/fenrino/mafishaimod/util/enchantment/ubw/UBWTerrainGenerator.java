package cn.fenrino.mafishaimod.util.enchantment.ubw;

import net.minecraft.core.BlockPos;

/**
 * UBW 地形生成器
 * 处理地形的程序化生成逻辑，生成自然地形效果
 *
 * 地形生成规则：
 * - 高度基准：触发位置下方1格
 * - 在基准高度上叠加轻微的噪声起伏（±3层）
 *
 * 使用分形噪声算法模拟自然地形
 */
public class UBWTerrainGenerator {

    // 噪声参数
    private static final double NOISE_SCALE = 0.02;  // 噪声缩放（控制地形平滑度）
    private static final int CENTER_VARIATION = 3;   // 高度变化范围（层）
    private static final int MOUNTAIN_MAX_HEIGHT = 12;  // 山脉最大高度（层）
    private static final int MOUNTAIN_VARIATION = 8;    // 山脉高度变化范围（层）
    private static final double MOUNTAIN_START = 0.85;  // 山脉起始半径比例（85%）

    /**
     * With 4 octaves the amplitudes are 1, 0.5, 0.25 and 0.125 (sum 1.875), and the frequencies
     * are 0.02, 0.04, 0.08 and 0.16.
     */
    private static final int NOISE_OCTAVES = 4;  // 分形噪声八度数
    private static final double PERSISTENCE = 0.5;  // 持续度
    private static final double LACUNARITY = 2.0;  // 广度

    /**
     * 在指定位置计算地形高度
     *
     * 高度规则：
     * - 基准高度：触发位置下方1格
     * - 叠加轻微噪声变化（±3层）
     *
     * @param x X坐标
     * @param z Z坐标
     * @param center 圆心坐标
     * @param radius 半径
     * @param seed 种子（用于噪声生成）
     * @return 该位置的地形高度（Y坐标）
     */
    public static int calculateHeight(int x, int z, BlockPos center, int radius, long seed) {
        // 基准高度：触发位置下方1格
        int baseY = center.getY() - 1;

        // 使用噪声生成轻微的起伏
        double flatNoise = generateFractalNoise(x, z, seed + 5000);
        // 映射到 ±CENTER_VARIATION 范围
        int centerVariation = (int) Math.round(flatNoise * CENTER_VARIATION);
        // The noise is scaled by 3 and rounded, so a noise value of 0.5 gives +2 (Math.round(1.5))
        // and a value of -0.5 gives -1 (Math.round(-1.5)).
        return baseY + centerVariation;
    }

    /**
     * 计算平坦地形高度
     *
     * @param x X坐标
     * @param z Z坐标
     * @param baseY 基础高度（触发位置的Y坐标）
     * @param seed 用于保持与变换时相同的噪声（必须与变换时一致）
     * @return 该位置的地形高度
     */
    public static int calculateFlatHeight(int x, int z, int baseY, long seed) {
        // 平坦地形：使用与变换时相同的轻微高度变化
        double flatNoise = generateFractalNoise(x, z, seed + 5000);
        int centerVariation = (int) Math.round(flatNoise * CENTER_VARIATION);
        // With baseY = center.getY() this returns the same value as calculateHeight, because both
        // use seed+5000 and the same rounding. The two methods must stay in step.
        return baseY - 1 + centerVariation;
    }

    /**
     * 生成分形噪声值
     * 使用多层叠加的噪声来模拟自然地形
     *
     * @return 归一化后的噪声值
     */
    private static double generateFractalNoise(int x, int z, long seed) {
        double noise = 0;
        double amplitude = 1.0;
        double frequency = NOISE_SCALE;
        double maxValue = 0;

        for (int i = 0; i < NOISE_OCTAVES; i++) {
            // Each octave uses its own seed (seed, +1000, +2000, +3000), so the layers do not
            // repeat the same pattern.
            noise += smoothNoise(x * frequency, z * frequency, seed + i * 1000) * amplitude;
            maxValue += amplitude;
            amplitude *= PERSISTENCE;
            frequency *= LACUNARITY;
        }

        // The sum is divided by 1.875. At coordinates that are multiples of 50, every octave
        // samples a lattice point (for example 50*0.02=1 and 50*0.16=8), so the noise there is
        // exactly 0.
        return noise / maxValue;  // 按振幅总和归一化
    }

    /**
     * 生成山脉噪声值
     * 使用更低频率的位置噪声与角度噪声组合
     *
     * @param x X坐标
     * @param z Z坐标
     * @param angle 角度（弧度）
     * @param seed 种子
     * @return 组合后的噪声值
     */
    private static double generateMountainNoise(int x, int z, double angle, long seed) {
        // 频率降低一半，山脉更平滑
        double posNoise = smoothNoise(x * NOISE_SCALE * 0.5, z * NOISE_SCALE * 0.5, seed);

        // 使用角度噪声让山脉形状不完全圆形
        double angleNoise = smoothNoise(Math.cos(angle) * 10 + seed * 0.001,
                                        Math.sin(angle) * 10,
                                        seed + 7777);

        // 0.6 * 位置噪声 + 0.4 * 角度噪声
        return posNoise * 0.6 + angleNoise * 0.4;
    }

    /**
     * 生成平滑噪声
     * 使用柏林噪声的简化实现
     */
    private static double smoothNoise(double x, double z, long seed) {
        // 获取整数部分
        int x0 = (int) Math.floor(x);
        // Math.floor is used instead of a plain cast so negative coordinates use the correct cell:
        // x=-0.3 gives cell -1 with fraction 0.7, where a cast would give 0.
        int z0 = (int) Math.floor(z);
        int x1 = x0 + 1;
        int z1 = z0 + 1;

        // 获取小数部分（用于插值）
        double sx = x - x0;
        double sz = z - z0;

        // 平滑插值（使用 quintic 插值曲线）
        sx = sx * sx * sx * (sx * (sx * 6 - 15) + 10);
        // This is 6t^5-15t^4+10t^3. It maps 0.5 to 0.5 and has zero slope and curvature at 0 and
        // 1, so neighbouring cells join smoothly.
        sz = sz * sz * sz * (sz * (sz * 6 - 15) + 10);

        // 四个角点的噪声值
        double n00 = gradientDot(x0, z0, x - x0, z - z0, seed);
        // Each corner uses the offset from that corner, so the offsets for x1 and z1 are between
        // -1 and 0.
        double n10 = gradientDot(x1, z0, x - x1, z - z0, seed);
        double n01 = gradientDot(x0, z1, x - x0, z - z1, seed);
        double n11 = gradientDot(x1, z1, x - x1, z - z1, seed);

        // 双线性插值
        double nx0 = lerp(n00, n10, sx);
        double nx1 = lerp(n01, n11, sx);
        return lerp(nx0, nx1, sz);
    }

    /**
     * 梯度点积
     */
    private static double gradientDot(int gridX, int gridZ, double dx, double dz, long seed) {
        // 使用哈希生成确定的梯度方向
        long hash = gridX * 374761393L + gridZ * 668265263L + seed;
        // The multiply-xor mixing spreads neighbouring grid points across different gradient
        // choices.
        hash = (hash ^ (hash >> 13)) * 1274126177L;
        hash = hash ^ (hash >> 16);

        // 将哈希映射到梯度方向
        int gradientIndex = (int) (hash & 7);
        // The mask hash & 7 keeps the index in 0..7 even when hash is negative.
        double gx = gradientArray[gradientIndex][0];
        double gz = gradientArray[gradientIndex][1];

        // At a lattice point the offset is (0,0), so the result there is always 0.
        return gx * dx + gz * dz;
    }

    // 8个方向的梯度向量
    private static final double[][] gradientArray = {
        {1, 0}, {-1, 0}, {0, 1}, {0, -1},
        {0.7071, 0.7071}, {-0.7071, 0.7071},
        {0.7071, -0.7071}, {-0.7071, -0.7071}
    };

    /**
     * 线性插值
     */
    private static double lerp(double a, double b, double t) {
        return a + t * (b - a);
    }

    /**
     * 检查坐标是否在圆内
     */
    public static boolean isInCircle(int x, int z, BlockPos center, int radius) {
        double dx = x - center.getX();
        // The sign of dz does not matter because it is squared. The edge is inclusive: radius 80
        // gives a limit of 6400.
        double dz = center.getZ() - z;
        return dx * dx + dz * dz <= radius * radius;
    }
}
