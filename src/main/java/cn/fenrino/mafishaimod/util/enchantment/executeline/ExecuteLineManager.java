/*
 * Keeps server-side execute lines keyed by entity id and by block position, each holding an angle
 * and the tick it was created on. Each call to tick advances a shared counter and drops lines past
 * their lifetime. It then gives a random line to every living entity near a player whose main-hand
 * item has the enchantment. On every twentieth call it sends all angles to the level's players.
 * The create, get and remove methods work on the same two maps, and clear empties both and resets
 * the counter.
 */
package cn.fenrino.mafishaimod.util.enchantment.executeline;

import cn.fenrino.mafishaimod.network.packet.ExecuteLineSyncS2CPacket;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 处决线管理器 - 服务端
 * 负责维护实体/方块的处决线状态，并同步到客户端
 */
public class ExecuteLineManager {

    // 存储每个实体/方块的处决线数据
    // 实体使用 entityId 作为 key
    private static final Map<Integer, ExecuteLineData> entityLines = new ConcurrentHashMap<>();

    // 方块使用 BlockPos 作为 key
    private static final Map<BlockPos, ExecuteLineData> blockLines = new ConcurrentHashMap<>();

    // 检测范围（方块数）
    private static final double DETECTION_RANGE = 16.0;

    // 同步间隔（每20 tick = 1秒同步一次）
    private static final int SYNC_INTERVAL = 20;

    /**
     * Counts calls to tick, not the level's game time; every line's creation and expiry are
     * measured against it, and it is sent to clients with each sync.
     */
    private static long currentTick = 0;
    /**
     * Source of line angles: a nextFloat in [0, 1), shifted by 0.5 and scaled by π/2, gives angles
     * from -π/4 up to just under π/4; for example, 0.75 yields π/8.
     */
    private static final Random random = new Random();

    /**
     * 服务端tick更新
     * @param level 服务器世界
     */
    public static void tick(ServerLevel level) {
        // Incremented before cleanup, so a line created at tick 5 is removed once this counter
        // reaches 105, after its 100-tick lifetime.
        currentTick++;

        // 清理过期的处决线
        entityLines.entrySet().removeIf(entry -> entry.getValue().isExpired(currentTick));
        // Expired lines are removed before players are scanned, so an entity whose line just
        // lapsed gets a fresh angle in this same call.
        blockLines.entrySet().removeIf(entry -> entry.getValue().isExpired(currentTick));

        // 找到所有持有处决线附魔物品的玩家
        for (ServerPlayer player : level.players()) {
            // 检查玩家主手物品是否有处决线附魔
            if (ExecuteLineEnchantmentHelper.hasExecuteLineEnchantment(player.getMainHandItem(), player)) {
                processPlayerNearbyEntities(player);
            }
        }

        // 定期同步到所有客户端
        if (currentTick % SYNC_INTERVAL == 0) {
            syncToClients(level);
        }
    }

    /**
     * 处理持有处决线附魔的玩家附近的实体
     * @param player 服务端玩家
     */
    private static void processPlayerNearbyEntities(ServerPlayer player) {
        // 在玩家周围 16 方块范围内搜索实体
        AABB searchBox = player.getBoundingBox().inflate(DETECTION_RANGE);

        // The box is the player's bounding box grown by 16 blocks on every side, and any living
        // entity other than the player qualifies.
        List<Entity> nearbyEntities = player.level().getEntitiesOfClass(Entity.class, searchBox,
                entity -> entity != player && entity.isAlive());

        // 为每个实体生成或更新处决线
        for (Entity entity : nearbyEntities) {
            int entityId = entity.getId();
            ExecuteLineData existingData = entityLines.get(entityId);

            // 如果实体还没有处决线，或者已过期，生成新的
            if (existingData == null || existingData.isExpired(currentTick)) {
                // 随机生成角度
                float angle = generateRandomAngle();
                // Only missing lines are replaced, so an entity near the player keeps its angle
                // until the lifetime runs out instead of rerolling each tick.
                entityLines.put(entityId, new ExecuteLineData(angle, currentTick));
            }
        }
    }

    /**
     * 随机生成处决线角度
     * @return 随机角度（弧度）
     */
    private static float generateRandomAngle() {
        // 随机角度范围 -π/4 到 π/4
        return (float) ((random.nextFloat() - 0.5f) * Math.PI / 2);
    }

    /**
     * 同步处决线数据到所有客户端
     * @param level 服务器世界
     */
    private static void syncToClients(ServerLevel level) {
        // With both maps empty no packet goes out, so clients keep whatever they last received
        // until the next non-empty sync.
        if (entityLines.isEmpty() && blockLines.isEmpty()) {
            return;  // 没有数据需要同步
        }

        // 转换为可序列化的 Map
        Map<Integer, Float> entityData = new HashMap<>();
        // Only angles are copied; creation ticks stay on the server, and the packet carries the
        // current counter instead.
        for (Map.Entry<Integer, ExecuteLineData> entry : entityLines.entrySet()) {
            entityData.put(entry.getKey(), entry.getValue().getAngle());
        }

        Map<net.minecraft.core.BlockPos, Float> blockData = new HashMap<>();
        for (Map.Entry<net.minecraft.core.BlockPos, ExecuteLineData> entry : blockLines.entrySet()) {
            blockData.put(entry.getKey(), entry.getValue().getAngle());
        }

        // 发送到该世界的所有玩家
        ExecuteLineSyncS2CPacket packet = new ExecuteLineSyncS2CPacket(entityData, blockData, currentTick);
        for (ServerPlayer player : level.players()) {
            PacketDistributor.sendToPlayer(player, packet);
        }
    }

    /**
     * 获取指定实体的处决线数据
     * @param entityId 实体ID
     * @return 处决线数据，如果不存在返回 null
     */
    public static ExecuteLineData getExecuteLineData(int entityId) {
        return entityLines.get(entityId);
    }

    /**
     * 获取指定方块的处决线数据
     * @param pos 方块位置
     * @return 处决线数据，如果不存在返回 null
     */
    public static ExecuteLineData getExecuteLineData(net.minecraft.core.BlockPos pos) {
        return blockLines.get(pos);
    }

    /**
     * 为实体生成处决线（已存在时不覆盖）
     * @param entityId 实体ID
     */
    public static void createLineForEntity(int entityId) {
        // An existing line is left as it is; neither its angle nor its creation tick is reset.
        if (!entityLines.containsKey(entityId)) {
            float angle = generateRandomAngle();
            entityLines.put(entityId, new ExecuteLineData(angle, currentTick));
        }
    }

    /**
     * 为方块创建处决线（已存在时不覆盖）
     * @param pos 方块位置
     */
    public static void createLineForBlock(net.minecraft.core.BlockPos pos) {
        if (!blockLines.containsKey(pos)) {
            float angle = generateRandomAngle();
            blockLines.put(pos, new ExecuteLineData(angle, currentTick));
        }
    }

    /**
     * 移除指定实体的处决线
     * @param entityId 实体ID
     */
    public static void removeExecuteLine(int entityId) {
        entityLines.remove(entityId);
    }

    /**
     * 移除指定方块的处决线
     * @param pos 方块位置
     */
    public static void removeExecuteLine(net.minecraft.core.BlockPos pos) {
        blockLines.remove(pos);
    }

    /**
     * 获取当前tick
     * @return 当前tick
     */
    public static long getCurrentTick() {
        return currentTick;
    }

    /**
     * 清空所有处决线数据并重置 tick 计数
     */
    public static void clear() {
        entityLines.clear();
        blockLines.clear();
        // The maps and the counter are reset together, so no line survives with a creation tick
        // ahead of the restarted count.
        currentTick = 0;
    }
}
