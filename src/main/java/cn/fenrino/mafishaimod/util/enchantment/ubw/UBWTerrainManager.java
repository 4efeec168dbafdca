/*
 * Runs a per-player terrain field on the server. A transform task rewrites columns ring by ring
 * outward from the caster. Before it changes a column, it saves that column's original blocks,
 * biomes and block entity data into a disk-backed TerrainSnapshot. A later restore task writes
 * those states back in two height bands, then restores biomes. All state sits in static maps keyed
 * by the caster's UUID, and tick(level) advances tasks, delayed client deactivation and dynamic
 * expansion for that level only. UBWSavedData keeps the index and the transforming/restoring
 * flags, so toggleTransformation and onPlayerLogin can rebuild or resume a field after a restart.
 */
package cn.fenrino.mafishaimod.util.enchantment.ubw;

import cn.fenrino.mafishaimod.MafishAIMod;
import cn.fenrino.mafishaimod.network.packet.UBWStateSyncS2CPacket;
import cn.fenrino.mafishaimod.util.DiagnosticLogger;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * UBW 领域生成与复原管理器。
 *
 * 地形快照存储在磁盘上（UBWChunkStorage），快照索引保存在 UBWSavedData 中。
 * 初始变换按预设半径逐圈进行；变换完成后，领域附近的玩家会触发动态展开，每 tick 最多 8000 次 setBlock。
 */
public class UBWTerrainManager {

    // 玩家ID -> 变换快照
    private static final Map<UUID, TerrainSnapshot> playerSnapshots = new HashMap<>();
    // 玩家ID -> 预设名称（用于重启时匹配 BladeItem -> Preset）
    private static final Map<UUID, String> playerPresetNames = new HashMap<>();
    // 玩家ID -> 正在进行中的变换/复原任务
    private static final Map<UUID, TransformationTask> activeTasks = new HashMap<>();
    // 玩家ID -> 已变换的 XZ 位置 set（用于动态展开）
    private static final Map<UUID, Set<Long>> playerTransformedPositions = new HashMap<>();
    // 玩家ID -> 生成种子
    private static final Map<UUID, Long> playerSeeds = new HashMap<>();
    // 玩家ID -> base elev（中心表面Y，用作地面基准）
    private static final Map<UUID, Integer> playerBaseY = new HashMap<>();
    // 玩家ID -> 当前施放的剑物品副本（重启后用于重建预设）
    private static final Map<UUID, ItemStack> playerBladeItems = new HashMap<>();
    // 客户端即将成功显示灰蒙网格的玩家 UUID，后续会通过上报包解除冷却。
    private static final Map<UUID, ItemStack> pendingMeshReadyCooldowns = new HashMap<>();

    // 已发送领域激活包的玩家，领域结束后向其发送停用包。
    private static final Set<UUID> playersWithViewLimit = new HashSet<>();

    // 待恢复的观察者镜头距离（领域结束后延迟恢复）
    private static final List<PendingViewRestore> pendingViewDistanceRestores = new ArrayList<>();

    /**
     * One scheduled batch of deactivate packets. tick counts ticksRemaining down only while
     * ticking originLevel. When it reaches zero, each listed player gets a deactivate packet and
     * leaves playersWithViewLimit.
     */
    private static class PendingViewRestore {
        final Set<UUID> playerIds;
        final ServerLevel originLevel;
        int ticksRemaining;
        PendingViewRestore(Set<UUID> playerIds, int ticks, ServerLevel level) {
            this.playerIds = playerIds;
            this.ticksRemaining = ticks;
            this.originLevel = level;
        }
    }

    // UBW 变换区域周围的动态拖地扩展
    private static final int DYNAMIC_EXPANSION_RADIUS = 96;
    /**
     * The 8000 budget is counted per caster per tick, across every player standing in that
     * caster's field. It is checked before each column, so a tick can pass it by up to one
     * column's setBlock count.
     */
    private static final int DYNAMIC_SETBLOCKS_PER_TICK = 8000;
    /**
     * A column whose 16x16 chunk is not yet touched this tick stops the loop once 20 distinct
     * chunks are touched. Remaining columns wait for later ticks.
     */
    private static final int DYNAMIC_MAX_CHUNKS_PER_TICK = 20;
    // 延迟恢复镜头距离的宽限期（tick）
    private static final int VIEW_DISTANCE_RESTORE_DELAY_TICKS = 60;
    // 动态展开使用的 setBlock 更新标志
    private static final int DYNAMIC_UPDATE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE
            | Block.UPDATE_SUPPRESS_DROPS | Block.UPDATE_SKIP_BLOCK_ENTITY_SIDEEFFECTS;

    /**
     * 领域开关（施加/复原），与触发物品无关。
     */
    public static void toggleTransformation(Player player, ItemStack stack, ServerLevel level) {
        // A running transform or restore task blocks the toggle entirely, so a second use during a
        // task only shows the progress message.
        UUID playerId = player.getUUID();

        if (activeTasks.containsKey(playerId)) {
            player.displayClientMessage(Component.literal("§e地形转换正在进行中..."), true);
            return;
        }

        TerrainSnapshot snapshot = playerSnapshots.get(playerId);
        // After a restart the in-memory map is empty, so the snapshot and preset name are reloaded
        // from disk on first use. On load failure (null), the toggle falls through to a fresh
        // transformation.
        if (snapshot == null) {
            // 检查磁盘上是否有快照（重启恢复）
            UBWSavedData savedData = UBWSavedData.get(level);
            if (savedData.hasSnapshot(playerId)) {
                snapshot = loadSnapshotFromDisk(playerId, level, savedData);
                if (snapshot != null) {
                    playerSnapshots.put(playerId, snapshot);
                    playerPresetNames.put(playerId, savedData.getPresetName(playerId));
                }
            }
        }

        // Only a snapshot marked transformed leads to a restore. A snapshot that exists but is not
        // marked transformed is replaced, because startTransformation puts a new snapshot under
        // the same UUID.
        if (snapshot != null && snapshot.isTransformed()) {
            startRestore(player, level);
        } else {
            // 从手持物品解析预设
            TerrainPreset preset = UBWPresetRegistry.getPresetForItem(stack);
            startTransformation(player, stack, level, preset);
        }
    }

    public static boolean isTransformed(Player player) {
        // The in-memory snapshot wins when present. Otherwise, on the server, the persisted flag
        // is used, so the answer holds before the snapshot is lazily loaded. A client-side Player
        // with no snapshot always gets false.
        TerrainSnapshot snapshot = playerSnapshots.get(player.getUUID());
        if (snapshot != null) return snapshot.isTransformed();

        if (player.level() instanceof ServerLevel serverLevel) {
            return UBWSavedData.get(serverLevel).isTransformed(player.getUUID());
        }
        return false;
    }

    /**
     * 玩家是否有活动的 UBW 领域（存在快照，或变换/复原任务正在进行）。
     */
    public static boolean hasActiveUBW(Player player) {
        // Consults only in-memory maps, unlike isTransformed. A field that exists only on disk,
        // not yet loaded after a restart, reports false here.
        UUID playerId = player.getUUID();

        // 检查是否有活动快照（领域打开）
        if (playerSnapshots.containsKey(playerId)) {
            return true;
        }

        // 检查是否有活动任务（展开/恢复进行中）
        if (activeTasks.containsKey(playerId)) {
            return true;
        }

        return false;
    }

    private static void startTransformation(Player player, ItemStack triggerItem, ServerLevel level, TerrainPreset preset) {
        UUID playerId = player.getUUID();
        BlockPos center = player.blockPosition();
        // The game time at cast becomes the seed. It is stored and persisted, so dynamic expansion
        // and a resumed transform compute heights from the same value.
        long seed = level.getGameTime();

        // 创建用于变换区域的磁盘持久化快照
        // 存储下边界 = baseY-depth，上边界 = level.getMaxY()（覆盖快照保存循环上限 baseY+80）。
        Path storagePath = UBWChunkStorage.getPlayerStoragePath(level, playerId);
        // Storage covers from the deepest cleared layer up to the world's top Y inclusive. For
        // example, center Y 64, depth 5 and max Y 319 give storageMinY 59 and heightRange 319 - 59
        // + 1 = 261 layers.
        int storageMinY = center.getY() - preset.getDepth();
        int heightRange = level.getMaxY() - storageMinY + 1;
        UBWChunkStorage chunkStorage = new UBWChunkStorage(storagePath, storageMinY, heightRange);

        TerrainSnapshot snapshot = new TerrainSnapshot(center, preset.getRadius(), level.getDayTime(), chunkStorage);
        // These maps must be filled before the task starts. tickDynamicExpansion and the task's
        // autosave read the preset name, base Y, seed and blade copy from them.
        playerSnapshots.put(playerId, snapshot);
        playerPresetNames.put(playerId, preset.getName());
        playerBaseY.put(playerId, center.getY());
        playerSeeds.put(playerId, seed);
        playerTransformedPositions.put(playerId, new HashSet<>());
        playerBladeItems.put(playerId, triggerItem.copy());

        // 保存坐标索引到磁盘（标记为正在变换）
        UBWSavedData.get(level).saveSnapshotWithTransforming(playerId, snapshot, preset.getName(), seed, triggerItem);

        // 诊断日志：领域开始
        DiagnosticLogger.ubwStateChange("transforming", true);
        DiagnosticLogger.transformStart(playerId.toString(),
            center.getX(), center.getY(), center.getZ(), preset.getRadius(), preset.getName());

        // 开始有界变换（按预设半径）
        TransformationTask task = new TransformationTask(playerId, level, center, preset, snapshot, false, seed, triggerItem, player);
        // Registering the task makes toggleTransformation refuse further toggles and hasActiveUBW
        // report true until tick sees the task complete.
        activeTasks.put(playerId, task);

        // 发送领域状态到客户端（含中心坐标）
        if (player instanceof ServerPlayer serverPlayer) {
            // The caster is added to playersWithViewLimit right after the activate packet.
            // updateViewDistanceForPlayers and the delayed deactivation then treat the caster like
            // any other player in the field.
            PacketDistributor.sendToPlayer(serverPlayer,
                UBWStateSyncS2CPacket.activate(preset, center));
            playersWithViewLimit.add(serverPlayer.getUUID());
        }

        // 设置领域时间
        level.setDayTime(preset.getDayTime());

        // 施加冷却以防止重复领域
        if (player instanceof ServerPlayer serverPlayer) {
            // 999999 ticks keeps the item unusable for the whole build. tick removes this cooldown
            // when the transform task completes.
            serverPlayer.getCooldowns().addCooldown(triggerItem, 999999);
        }
    }

    private static void startRestore(Player player, ServerLevel level) {
        // Starting a restore needs the in-memory snapshot; toggleTransformation has already loaded
        // it from disk when needed.
        UUID playerId = player.getUUID();
        TerrainSnapshot snapshot = playerSnapshots.get(playerId);
        if (snapshot == null) {
            player.displayClientMessage(Component.literal("§c没有保存的地形数据"), true);
            return;
        }

        // 诊断日志：领域复原开始
        DiagnosticLogger.ubwStateChange("restoring", true);
        DiagnosticLogger.restoreStart(playerId.toString(),
            player.blockPosition().getX(), snapshot.getCenter().getY(),
            player.blockPosition().getZ(), 0);

        // 标记为正在复原（重启保护）
        UBWSavedData.get(level).setRestoring(playerId, true);

        // Entity cleanup and player relocation read the snapshot from playerSnapshots and the
        // world before any block changes. Both happen before the restore task is queued, so
        // players are moved while their target surface is still only in the snapshot.
        clearSpawnedEntitiesForPlayer(level, playerId);
        relocateEntitiesBeforeRestore(level, snapshot, playerId);

        // 使用实际玩家X/Z和快照的原始位置Y开始复原
        BlockPos restoreCenter = new BlockPos(
            player.blockPosition().getX(),
            snapshot.getCenter().getY(),
            player.blockPosition().getZ()
        );
        // Only the X and Z of the center come from the player's current position; Y stays the
        // snapshot's. In tickRestore the center sets the surface/underground split and the chunk
        // sort order, not which columns are restored.
        ItemStack heldItem = player.getMainHandItem();
        // Preset is null for a restore. The constructor takes maxRadius from the snapshot, and
        // tickRestore never reads the preset or seed.
        TransformationTask task = new TransformationTask(playerId, level, restoreCenter, null, snapshot, true, 0, heldItem, player);
        activeTasks.put(playerId, task);

        // The cooldown goes on whatever is in the main hand, which may differ from the item that
        // cast the field. An empty hand gets no cooldown; an empty stack then also skips the
        // cooldown handling when the task completes.
        if (!heldItem.isEmpty() && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.getCooldowns().addCooldown(heldItem, 999999);
        }
    }

    /**
     * Call once per server tick for each ServerLevel. Tasks, delayed deactivations and dynamic
     * expansion belonging to other levels are skipped, not advanced.
     */
    public static void tick(ServerLevel level) {
        // 诊断：tick 开始
        DiagnosticLogger.tickStart();
        // 诊断：服务端 tick 采样
        DiagnosticLogger.serverTick();

        if (!activeTasks.isEmpty()) {
            Iterator<Map.Entry<UUID, TransformationTask>> iterator = activeTasks.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<UUID, TransformationTask> entry = iterator.next();
                TransformationTask task = entry.getValue();

                // Tasks are stored together for all levels, so each level's tick advances only the
                // tasks created for it.
                if (task.level != level) continue;

                boolean completed = task.tick();

                if (completed) {
                    // Removed through the iterator so completion handling can continue without a
                    // ConcurrentModificationException on activeTasks.
                    iterator.remove();
                    UUID playerId = entry.getKey();

                    // 诊断日志：领域完成
                    DiagnosticLogger.operationEnd(playerId.toString(), DiagnosticLogger.getOperationSetBlockCount());
                    DiagnosticLogger.ubwStateChange(task.isRestore ? "restore_done" : "expanded", !task.isRestore);

                    if (task.isRestore) {
                        // Restores the day time captured when the snapshot was created, undoing
                        // the preset's setDayTime from startTransformation.
                        level.setDayTime(task.snapshot.getOriginalDayTime());
                        // The set is copied because entries are removed from playersWithViewLimit
                        // later. It holds every limited player in every field, not only this
                        // caster's viewers, so all of them are deactivated after the 60-tick
                        // delay.
                        Set<UUID> affectedPlayers = new HashSet<>(playersWithViewLimit);
                        pendingViewDistanceRestores.add(new PendingViewRestore(affectedPlayers, VIEW_DISTANCE_RESTORE_DELAY_TICKS, level));
                        // Order matters: clearAllBladesForPlayer reads the snapshot's center and
                        // radius from playerSnapshots, and cleanupPlayerData removes that entry
                        // and deletes the disk storage.
                        clearPickedUpItems(level, playerId);
                        clearAllBladesForPlayer(level, playerId);
                        cleanupPlayerData(playerId, level);
                    }

                    Player player = level.getPlayerByUUID(playerId);
                    if (player != null) {
                        // Cooldown handling runs only if the caster is online in this level and
                        // the task carries a non-empty item. An offline caster keeps whatever
                        // cooldown it had.
                        if (player instanceof ServerPlayer sp && !task.bladeItem.isEmpty()) {
                            if (task.isRestore) {
                                // 复原完成：在上报灰蒙清除前保持冷却
                                sp.getCooldowns().addCooldown(task.bladeItem, 400);
                                // The 400-tick cooldown is a fallback. If the client reports mesh
                                // readiness first, onClientMeshReady removes the cooldown early
                                // using this stored copy.
                                pendingMeshReadyCooldowns.put(playerId, task.bladeItem.copy());
                            } else {
                                // 变换完成：清除冷却（清除初始变换期间施加的999999）
                                sp.getCooldowns().removeCooldown(sp.getCooldowns().getCooldownGroup(task.bladeItem));
                            }
                        }
                    }

                    if (!task.isRestore) {
                        // The snapshot is marked transformed before the index is rewritten through
                        // saveSnapshot rather than saveSnapshotWithTransforming. saveAsync then
                        // writes the block data collected during the build.
                        task.snapshot.setTransformed(true);
                        String presetName = playerPresetNames.get(playerId);
                        ItemStack blade = playerBladeItems.getOrDefault(playerId, ItemStack.EMPTY);
                        UBWSavedData.get(level).saveSnapshot(playerId, task.snapshot, presetName != null ? presetName : "unknown", blade);
                        task.snapshot.saveAsync(); // 保存变换后的快照
                    }
                }
            }
        }

        // 每 tick 减少当前维度中待处理的镜头距离恢复倒计时
        if (!pendingViewDistanceRestores.isEmpty()) {
            // Each pending restore counts down only while its own level ticks, so 60 means 60
            // ticks of that level.
            Iterator<PendingViewRestore> viewIter = pendingViewDistanceRestores.iterator();
            while (viewIter.hasNext()) {
                PendingViewRestore pending = viewIter.next();
                if (pending.originLevel != level) continue;
                pending.ticksRemaining--;
                if (pending.ticksRemaining <= 0) {
                    for (UUID pid : pending.playerIds) {
                        // Deactivated players leave the set, so a later field limits them again.
                        playersWithViewLimit.remove(pid);
                        // The lookup goes through the server's player list, not this level, so a
                        // limited player who moved to another dimension still gets the deactivate
                        // packet.
                        ServerPlayer serverPlayer = level.getServer().getPlayerList().getPlayer(pid);
                        if (serverPlayer != null) {
                            PacketDistributor.sendToPlayer(serverPlayer,
                                UBWStateSyncS2CPacket.deactivate());
                        }
                    }
                    viewIter.remove();
                }
            }
        }

        // Runs after task completion handling, so a field whose transform finished this tick can
        // already start growing in the same tick.
        tickDynamicExpansion(level);

        // 诊断：tick 结束
        DiagnosticLogger.tickEnd();
    }

    /**
     * 新进入 UBW 变换区域的玩家的动态地形展开。
     */
    private static void tickDynamicExpansion(ServerLevel level) {
        // Iterates every caster's snapshot. Per-caster state that is missing or unresolved makes
        // that caster skip expansion for this tick rather than fail.
        for (Map.Entry<UUID, TerrainSnapshot> entry : playerSnapshots.entrySet()) {
            UUID casterId = entry.getKey();
            TerrainSnapshot snapshot = entry.getValue();

            // Expansion waits until the initial transform has finished and stops once a restore
            // task exists for the caster.
            if (!snapshot.isTransformed() || activeTasks.containsKey(casterId)) continue;
            // A field grows only in its own level, the one whose saved data holds it.
            if (!UBWSavedData.get(level).hasSnapshot(casterId)) continue;

            String presetName = playerPresetNames.get(casterId);

            ItemStack bladeItem = playerBladeItems.getOrDefault(casterId, ItemStack.EMPTY);
            // Resolution tries the stored blade item and then the stored preset name. If both fail
            // the field does not grow.
            TerrainPreset preset = UBWPresetRegistry.getPresetForItemOrName(bladeItem, presetName);
            if (preset == null) continue;

            Integer baseY = playerBaseY.get(casterId);
            Long seed = playerSeeds.get(casterId);
            // baseY and seed are filled together in startTransformation and onPlayerLogin. A
            // snapshot loaded through toggleTransformation alone lacks both, so it cannot grow.
            if (baseY == null || seed == null) continue;

            Set<Long> transformedPositions = playerTransformedPositions.get(casterId);
            if (transformedPositions == null) {
                transformedPositions = new HashSet<>();
                // After a lazy load the transformed-position set may be absent. Starting empty
                // only means already-converted columns get rescanned, and expandPosition's
                // endpoint check then skips them cheaply.
                playerTransformedPositions.put(casterId, transformedPositions);
            }

            Player caster = level.getPlayerByUUID(casterId);
            // Adding the game time gives a new random sequence each tick, so blade placement for
            // newly expanded columns does not repeat tick to tick.
            Random bladeRandom = new Random(seed + casterId.hashCode() + level.getGameTime());

            List<ServerPlayer> playersInField = new ArrayList<>();
            for (ServerPlayer serverPlayer : level.players()) {
                if (isPlayerNearTransformedArea(serverPlayer, snapshot, transformedPositions)) {
                    playersInField.add(serverPlayer);
                }
            }

            // Players entering the field get the activate packet for this caster's preset and
            // center before terrain near them changes.
            updateViewDistanceForPlayers(playersInField, preset, snapshot.getCenter());

            // setBlocksUsed restarts at zero for each caster, so two fields in the same level each
            // get their own 8000 budget per tick.
            int setBlocksUsed = 0;
            for (ServerPlayer playerInField : playersInField) {
                // Players earlier in level.players() order can use up the shared budget, leaving
                // later players in the same field with nothing this tick.
                if (setBlocksUsed >= DYNAMIC_SETBLOCKS_PER_TICK) break;
                setBlocksUsed += expandAroundPlayer(level, playerInField, casterId, snapshot, preset, baseY, seed,
                    transformedPositions, bladeItem, bladeRandom, caster, DYNAMIC_SETBLOCKS_PER_TICK - setBlocksUsed);
            }
        }
    }

    /**
     * 检查玩家是否在已变换地形范围内（原始快照区域 + 动态扩展区域）。
     */
    private static boolean isPlayerNearTransformedArea(ServerPlayer player, TerrainSnapshot snapshot, Set<Long> transformedPositions) {
        // Two tests: a disk around the original center, then a sampled grid of dynamically
        // converted columns around the player.
        BlockPos playerPos = player.blockPosition();
        BlockPos center = snapshot.getCenter();

        // 首先快速检查：玩家在原始变换半径（加扩展半径）内
        int dx = playerPos.getX() - center.getX();
        int dz = playerPos.getZ() - center.getZ();
        // Squared-distance test avoids a square root. For example, snapshot radius 50 gives a
        // reach of 146, so a player counts as near when dx² + dz² ≤ 21316.
        if (dx * dx + dz * dz <= (snapshot.getRadius() + DYNAMIC_EXPANSION_RADIUS) * (snapshot.getRadius() + DYNAMIC_EXPANSION_RADIUS)) {
            return true;
        }

        // 在玩家周围 96 格范围内每 16 格采样，检查是否有已变换位置
        // Outside that disk, a 13 by 13 grid of samples spaced 16 blocks apart is tested against
        // the dynamically expanded columns. Only the sampled columns are checked.
        for (int ox = -DYNAMIC_EXPANSION_RADIUS; ox <= DYNAMIC_EXPANSION_RADIUS; ox += 16) {
            for (int oz = -DYNAMIC_EXPANSION_RADIUS; oz <= DYNAMIC_EXPANSION_RADIUS; oz += 16) {
                long checkKey = packXZ(playerPos.getX() + ox, playerPos.getZ() + oz);
                if (transformedPositions.contains(checkKey)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 更新领域内玩家的镜头距离。
     */
    private static void updateViewDistanceForPlayers(List<ServerPlayer> playersInField,
                                                     TerrainPreset preset, BlockPos center) {
        // The activate packet goes out once per player. Membership in playersWithViewLimit
        // suppresses repeats every tick until the delayed deactivation removes the player.
        for (ServerPlayer player : playersInField) {
            UUID playerId = player.getUUID();
            if (!playersWithViewLimit.contains(playerId)) {
                PacketDistributor.sendToPlayer(player,
                    UBWStateSyncS2CPacket.activate(preset, center));
                playersWithViewLimit.add(playerId);
            }
        }
    }

    /**
     * 立即恢复所有受限玩家的镜头距离。
     */
    private static void restoreViewDistanceForAll(ServerLevel level, UUID casterId) {
        // Sends deactivate right away to each listed player found in this level, and empties the
        // set including players not in the level.
        Iterator<UUID> iterator = playersWithViewLimit.iterator();
        while (iterator.hasNext()) {
            UUID playerId = iterator.next();
            Player player = level.getPlayerByUUID(playerId);
            if (player instanceof ServerPlayer serverPlayer) {
                PacketDistributor.sendToPlayer(serverPlayer,
                    UBWStateSyncS2CPacket.deactivate());
            }
            iterator.remove();
        }
    }

    /**
     * 围绕单个玩家扩展地形。
     * 扫描玩家周围半径区域，转换所有尚未变换的位置。
     * 返回实际产生的 setBlock 调用次数。
     */
    private static int expandAroundPlayer(ServerLevel level, ServerPlayer player, UUID casterId,
                                          TerrainSnapshot snapshot, TerrainPreset preset, int baseY, long seed,
                                          Set<Long> transformedPositions,
                                          ItemStack bladeItem, Random bladeRandom, Player caster,
                                          int maxSetBlocks) {
        // Converts the closest unconverted columns first and returns the setBlock count so
        // tickDynamicExpansion can charge it to the caster's budget.
        BlockPos playerPos = player.blockPosition();
        BlockPos initialCenter = snapshot.getCenter();
        int initialRadius = snapshot.getRadius();
        int initialRadiusSq = initialRadius * initialRadius;

        // 步骤1：收集待处理位置及其到玩家的距离
        List<int[]> positionsToProcess = new ArrayList<>();
        // Scans a 193 by 193 square cut down to a disk of radius 96, roughly 29 thousand columns
        // per player per tick. Columns already in transformedPositions are skipped cheaply.
        for (int dx = -DYNAMIC_EXPANSION_RADIUS; dx <= DYNAMIC_EXPANSION_RADIUS; dx++) {
            for (int dz = -DYNAMIC_EXPANSION_RADIUS; dz <= DYNAMIC_EXPANSION_RADIUS; dz++) {
                int distFromPlayerSq = dx * dx + dz * dz;
                if (distFromPlayerSq > DYNAMIC_EXPANSION_RADIUS * DYNAMIC_EXPANSION_RADIUS) continue;

                int x = playerPos.getX() + dx;
                int z = playerPos.getZ() + dz;
                long posKey = packXZ(x, z);

                // Set membership is the per-caster record of columns that are done, so a column is
                // processed at most once unless the set is rebuilt.
                if (transformedPositions.contains(posKey)) continue;

                int cdx = x - initialCenter.getX();
                int cdz = z - initialCenter.getZ();
                int distFromCenterSq = cdx * cdx + cdz * cdz;

                // 原始变换区域外的位置
                if (distFromCenterSq > initialRadiusSq) {
                    // Each entry is {x, z, squared distance to the player}. The third slot is the
                    // sort key for nearest-first order.
                    positionsToProcess.add(new int[]{x, z, distFromPlayerSq});
                } else {
                    // Columns inside the original radius were converted by the initial transform,
                    // so they are marked done without touching the world.
                    transformedPositions.add(posKey);
                }
            }
        }

        // 步骤2：按距离升序排序（最近优先）
        positionsToProcess.sort((a, b) -> Integer.compare(a[2], b[2]));

        // 步骤3：处理位置（每 tick 受 maxSetBlocks 预算和 MAX_CHUNKS 限制）
        int setBlocksUsed = 0;
        int positionsProcessed = 0;
        Set<Long> modifiedChunksThisTick = new HashSet<>();

        // The budget check comes before each column, so the last column can push setBlocksUsed
        // past maxSetBlocks.
        for (int[] pos : positionsToProcess) {
            // 预算耗尽则停止
            if (setBlocksUsed >= maxSetBlocks) break;

            int x = pos[0];
            int z = pos[1];

            // 计算区块键
            long chunkKey = ((long)(x >> 4)) << 32 | ((z >> 4) & 0xFFFFFFFFL);

            // 检查区块限制：如果此区块未在列表中且已达上限，则停止
            if (!modifiedChunksThisTick.contains(chunkKey) && modifiedChunksThisTick.size() >= DYNAMIC_MAX_CHUNKS_PER_TICK) {
                // Leftover columns are not remembered. They are recollected and resorted from the
                // player's position on the next tick.
                break;  // 停止处理，下一 tick 继续
            }

            // The chunk key uses the same high/low 32-bit packing as packXZ, applied to block
            // coordinates shifted right by 4. For example, x = -1 lands in chunk -1, since the
            // arithmetic shift floors.
            modifiedChunksThisTick.add(chunkKey);

            long posKey = packXZ(x, z);
            int count = expandPosition(level, x, z, baseY, seed, snapshot, preset, bladeItem, bladeRandom, caster);
            // The column is marked done even when expandPosition returns 0 because it already
            // looked converted, so it is never rescanned for this caster.
            transformedPositions.add(posKey);
            setBlocksUsed += count;  // 按实际 setBlock 数累加
            positionsProcessed++;
        }

        // 诊断日志：动态展开事件
        if (positionsProcessed > 0) {
            DiagnosticLogger.ubwDynamicExpansion(positionsProcessed);
            DiagnosticLogger.ubwBlockUpdate(positionsProcessed);
        }

        return setBlocksUsed;
    }

    /**
     * 生成指定 (x, z) 列的 UBW 地形。
     *
     * 先将 [baseY - depth, columnTop] 内的非空气方块清为空气，
     * 再在 [baseY - depth, surfaceY] 放置基岩/子层/表面方块。
     *
     * 此方法不接触 TerrainSnapshot——它只修改实际世界方块。
     * 调用者负责在调用前捕获原始状态（拖地扩展通过 expandPosition，初始变换通过 saveOriginalTerrain）。
     *
     * @param columnTop     清除上边界（调用者均传入 baseY+80）
     * @param updateFlags   传递给 setBlock 的标志
     * @return 发出的 setBlock 次数（供调用者预算计数器使用）
     */
    static int generateUBWTerrain(ServerLevel level, int x, int z, int surfaceY,
                                   int baseY, int depth, int columnTop,
                                   TerrainPreset preset, int updateFlags) {
        // For example, baseY 64, depth 5, columnTop 144, surfaceY 66: layers 144 down to 59 are
        // cleared, then 59 becomes bedrock, 60–65 subsurface and 66 surface. That is at most 86 +
        // 8 = 94 setBlocks.
        int clearBottom = baseY - depth;
        BlockState airState = Blocks.AIR.defaultBlockState();
        int setBlockCount = 0;

        // ① 清除 [clearBottom, columnTop] 上所有现有方块（草、花、树叶等）
        for (int y = columnTop; y >= clearBottom; y--) {
            // Layers outside the world's build height are skipped silently, so a column near the
            // floor or ceiling only gets its in-bounds part.
            if (y < level.getMinY() || y > level.getMaxY()) continue;
            BlockPos pos = new BlockPos(x, y, z);
            if (!level.getBlockState(pos).is(Blocks.AIR)) {
                level.setBlock(pos, airState, updateFlags);
                setBlockCount++;
                // 诊断日志：setBlock 执行
                DiagnosticLogger.ubwSetBlockExecuted(x, z);
                DiagnosticLogger.operationSetBlock();
            } else {
                // 诊断日志：方块已是空气，跳过
                DiagnosticLogger.ubwSetBlockSkipped();
            }
        }

        // ② 在 [clearBottom, surfaceY] 放置基岩/表面/子层
        for (int y = clearBottom; y <= surfaceY; y++) {
            if (y < level.getMinY() || y > level.getMaxY()) continue;
            BlockPos pos = new BlockPos(x, y, z);
            BlockState newState;
            // If surfaceY equals clearBottom, the single placed layer is bedrock. If surfaceY is
            // below clearBottom, the placement loop runs zero times and the column stays air.
            if (y == clearBottom) {
                newState = Blocks.BEDROCK.defaultBlockState();
            } else if (y == surfaceY) {
                newState = preset.getSurfaceBlock().defaultBlockState();
            } else {
                newState = preset.getSubsurfaceBlock().defaultBlockState();
            }
            // Reference comparison works because block states are shared canonical instances. A
            // matching layer is skipped and does not count against the budget.
            if (level.getBlockState(pos) != newState) {
                level.setBlock(pos, newState, updateFlags);
                setBlockCount++;
                // 诊断日志：setBlock 执行
                DiagnosticLogger.ubwSetBlockExecuted(x, z);
                DiagnosticLogger.operationSetBlock();
            } else {
                // 诊断日志：方块相同，跳过
                DiagnosticLogger.ubwSetBlockSkipped();
            }
        }

        return setBlockCount;
    }

    /**
     * 展开单个 (x, z) 位置。
     * 如果此位置已在 UBW 中则跳过。
     * 捕获原始地形到快照，然后使用 generateUBWTerrain 应用平面公式。
     *
     * @return 发出的 setBlock 调用次数（由调用者累加到预算）
     */
    private static int expandPosition(ServerLevel level, int x, int z, int baseY, long seed,
                                       TerrainSnapshot snapshot, TerrainPreset preset,
                                       ItemStack bladeItem, Random bladeRandom, Player caster) {
        // Uses the same vertical range as the initial transform: from baseY - depth up to baseY +
        // 80. The capture and the generator then cover exactly the same layers.
        int depth = preset.getDepth();
        int columnTop = baseY + 80;
        int saveBottom = baseY - depth;
        int saveTop = columnTop;

        // 预先计算新生成表面 Y - 用于"已在 UBW 中"检测和生成。
        int newSurfaceY = UBWTerrainGenerator.calculateFlatHeight(x, z, baseY, seed);

        // 若底部已是基岩且新表面处已是预设表面方块，则视为该列已变换，跳过整列。
        // 只需检查 saveBottom 和 newSurfaceY 这两个端点。
        if (saveBottom >= level.getMinY() && newSurfaceY <= level.getMaxY()) {
            // The check only looks at the bedrock floor and the computed surface layer. A column
            // matching both is treated as converted and leaves the snapshot untouched. That keeps
            // already-written original data from being overwritten with field blocks.
            BlockState bottomState = level.getBlockState(new BlockPos(x, saveBottom, z));
            BlockState surfaceState = level.getBlockState(new BlockPos(x, newSurfaceY, z));
            if (bottomState.is(Blocks.BEDROCK) && surfaceState.is(preset.getSurfaceBlock())) {
                DiagnosticLogger.ubwExpandSkippedAlreadyUBW();
                return 0;
            }
        }

        // 诊断日志：实际拖地变换（非跳过）
        DiagnosticLogger.ubwExpandActualTransform();

        // ① 在覆盖 [baseY-depth, columnTop] 之前捕获原始方块到快照
        for (int y = saveBottom; y <= saveTop; y++) {
            // Every in-range layer is recorded, air included, with its biome.
            // restoreColumnOptimized then rewrites the whole range, removing anything placed
            // inside the field later.
            if (y < level.getMinY() || y > level.getMaxY()) continue;
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(pos);
            snapshot.saveBlock(pos, state);
            snapshot.saveBiome(pos, level.getBiome(pos));
            if (state.hasBlockEntity()) {
                BlockEntity be = level.getBlockEntity(pos);
                if (be != null) {
                    CompoundTag nbt = be.saveWithFullMetadata(level.registryAccess());
                    snapshot.saveBlockEntity(pos, nbt);
                }
            }
        }

        // ② 使用适当标志的平面生成器
        int setBlocks = generateUBWTerrain(level, x, z, newSurfaceY, baseY, depth, columnTop,
                                            preset, DYNAMIC_UPDATE_FLAGS);

        // ③ 尝试在此列生成剑
        if (!bladeItem.isEmpty() && caster != null) {
            // Blade spawning needs both a non-empty blade and an online caster. Otherwise the
            // column is converted without blades.
            UBWBladeSpawner.trySpawnBlade(level, x, z, baseY, caster, bladeItem, bladeRandom);
        }

        return setBlocks;
    }

    private static long packXZ(int x, int z) {
        // x fills the high 32 bits and z the low 32. The mask keeps a negative z from
        // sign-extending over x. For example, x = 1, z = -1 gives 0x00000001FFFFFFFF.
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    /**
     * 内部 CustomData NBT 键用于标记拾取的 UBW 武器。
     */
    public static final String UBW_PICKED_TAG = "ubw_blade_pickup";

    /**
     * 标记物品为 UBW 拾取（领域结束时被清除）。
     */
    public static void markAsUBWPickup(ItemStack stack) {
        // The existing custom data is copied and the flag added, so other custom data on the stack
        // survives. The component is then set back on the stack.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putBoolean(UBW_PICKED_TAG, true);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * 检查物品是否为 UBW 拾取。
     */
    public static boolean isUBWPickup(ItemStack stack) {
        if (stack.isEmpty()) return false;
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) return false;
        // A missing or non-boolean key reads as an empty Optional, which becomes false.
        return customData.copyTag().getBoolean(UBW_PICKED_TAG).orElse(false);
    }

    /**
     * 领域复原完成后，移除玩家背包中的 UBW 拾取物品。
     */
    private static void clearPickedUpItems(ServerLevel level, UUID playerId) {
        // Only an online caster's inventory is cleaned. A caster who logged out before the restore
        // finished keeps any marked items.
        Player player = level.getPlayerByUUID(playerId);
        if (player == null) return;

        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack slotStack = player.getInventory().getItem(i);
            if (isUBWPickup(slotStack)) {
                player.getInventory().setItem(i, ItemStack.EMPTY);
            }
        }
    }

    /**
     * 清除此玩家领域范围内生成的实体。
     * 搜索范围为快照半径外加 192 格。
     */
    private static void clearSpawnedEntitiesForPlayer(ServerLevel level, UUID casterId) {
        TerrainSnapshot snapshot = playerSnapshots.get(casterId);
        if (snapshot == null) return;

        BlockPos center = snapshot.getCenter();
        // The search box is a cube: half-size equals the field radius plus 192 on every axis,
        // vertically too, around the snapshot center.
        int radius = snapshot.getRadius() + 192;
        AABB area = new AABB(center.getX() - radius, center.getY() - radius, center.getZ() - radius,
                              center.getX() + radius, center.getY() + radius, center.getZ() + radius);

        String casterIdStr = casterId.toString();
        for (Entity entity : level.getEntitiesOfClass(Entity.class, area)) {
            // Entities without the tag yield the empty default, which never equals a UUID string,
            // so only entities stamped with this caster's ID are discarded.
            String stored = entity.getPersistentData().getStringOr("ubw_caster", "");
            if (casterIdStr.equals(stored)) {
                entity.discard();
            }
        }
    }

    /**
     * 清除此施放者领域周围的剑实体（复原完成时调用）。
     */
    private static void clearAllBladesForPlayer(ServerLevel level, UUID casterId) {
        // Relies on the snapshot still being in playerSnapshots. tick calls this before
        // cleanupPlayerData for that reason.
        TerrainSnapshot snapshot = playerSnapshots.get(casterId);
        if (snapshot != null) {
            UBWBladeSpawner.clearAllBlades(level, snapshot.getCenter(),
                snapshot.getRadius() + 192, casterId);
        }
    }

    /**
     * 将位于快照覆盖列中的玩家传送到快照地形中的安全表面，
     * 以防止复原后卡在方块内。
     */
    private static void relocateEntitiesBeforeRestore(ServerLevel level, TerrainSnapshot snapshot, UUID casterId) {
        // The scan range is the snapshot's full storage range, the same range startTransformation
        // sized from baseY - depth up to the world top.
        UBWChunkStorage storage = snapshot.getChunkStorage();
        int scanBottom = storage.getStorageMinY();
        int scanTop = scanBottom + storage.getHeightRange() - 1;

        for (ServerPlayer player : level.players()) {
            int x = player.blockPosition().getX();
            int z = player.blockPosition().getZ();

            // A column counts as covered only if the snapshot has a block at the storage floor.
            // Players elsewhere, including ones in the level but outside the field, are left
            // alone.
            if (snapshot.getBlock(new BlockPos(x, scanBottom, z)) == null) continue;

            int safeY = findSafeSurfaceY(snapshot, x, z, scanBottom, scanTop);
            if (safeY != Integer.MIN_VALUE) {
                // Only Y changes. X and Z stay put, so the player lands on that same column's
                // original terrain once it is restored.
                player.teleportTo(player.getX(), safeY, player.getZ());
            }
        }
    }

    /**
     * 在快照数据中找到 (x, z) 处最高的可站立表面。
     * 返回站立位置的 Y（表面以上），如果无表面返回 Integer.MIN_VALUE。
     */
    private static int findSafeSurfaceY(TerrainSnapshot snapshot, int x, int z, int scanBottom, int scanTop) {
        // Scans top-down for the highest motion-blocking block with two non-blocking layers above.
        // For example, stone at 70 with air at 71 and 72 returns 71. A block at scanTop counts as
        // standable because positions above storage read as null.
        for (int y = scanTop; y >= scanBottom; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = snapshot.getBlock(pos);
            if (state == null || state.isAir() || !state.blocksMotion()) continue;

            BlockState above1 = snapshot.getBlock(pos.above());
            BlockState above2 = snapshot.getBlock(pos.above(2));
            // A null entry, meaning not recorded in the snapshot, counts as free space.
            boolean space1 = above1 == null || !above1.blocksMotion();
            boolean space2 = above2 == null || !above2.blocksMotion();

            if (space1 && space2) {
                return y + 1;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * 清除玩家的所有内存和磁盘数据。
     * 复原完成后调用。
     */
    private static void cleanupPlayerData(UUID playerId, ServerLevel level) {
        // Removing the snapshot from the map first still leaves a reference for the asynchronous
        // deletion of its storage files below. The activeTasks entry was already removed by tick's
        // iterator.
        TerrainSnapshot snapshot = playerSnapshots.remove(playerId);
        playerPresetNames.remove(playerId);
        playerTransformedPositions.remove(playerId);
        playerBaseY.remove(playerId);
        playerSeeds.remove(playerId);
        playerBladeItems.remove(playerId);

        UBWSavedData.get(level).removeSnapshot(playerId);

        if (snapshot != null) {
            // Deletion runs after the saved-data index entry is removed.
            snapshot.getChunkStorage().deleteAllAsync();
        }
    }

    /**
     * 从磁盘重建快照（用于重启恢复）。
     * 旧格式数据会被迁移到新存储。
     */
    private static TerrainSnapshot loadSnapshotFromDisk(UUID playerId, ServerLevel level, UBWSavedData savedData) {
        // Returns null when the saved data holds no entry for this player. Callers then leave
        // in-memory state untouched.
        UBWSavedData.SnapshotData data = savedData.getSnapshotData(playerId);
        if (data == null) return null;

        Path storagePath = UBWChunkStorage.getPlayerStoragePath(level, playerId);

        // 从保存的数据计算新 UBWChunkStorage 的 Y 区域
        String loadPresetName = savedData.getPresetName(playerId);
        ItemStack savedBlade = savedData.getBladeItem(playerId);
        TerrainPreset loadPreset = loadPresetName != null ? UBWPresetRegistry.getPresetForItemOrName(savedBlade, loadPresetName) : null;
        // Depth falls back to 5 when the preset cannot be resolved. Storage then starts 5 below
        // the saved center Y, which may not match the depth used at cast time.
        int depth = loadPreset != null ? loadPreset.getDepth() : 5;
        int storageMinY = data.center().getY() - depth;
        int heightRange = level.getMaxY() - storageMinY + 1;
        UBWChunkStorage chunkStorage = new UBWChunkStorage(storagePath, storageMinY, heightRange);

        // 如果这是旧格式数据，则迁移：直接写块条目到存储
        if (data.hasLegacyData()) {
            // Legacy entries carry block and biome lists inside the saved data itself. They are
            // copied into the chunk storage and the index is rewritten in the current format.
            MafishAIMod.LOGGER.info("Migrating legacy UBW data for player {} ({} blocks, {} biomes)",
                playerId, data.blockEntries().size(), data.biomeEntries().size());

            // 创建全量快照并迁移数据
            TerrainSnapshot snapshot = new TerrainSnapshot(data.center(), data.radius(),
                data.originalDayTime(), chunkStorage);

            for (UBWSavedData.BlockEntry entry : data.blockEntries()) {
                snapshot.saveBlock(entry.pos(), entry.state());
            }
            for (UBWSavedData.BiomeEntry entry : data.biomeEntries()) {
                snapshot.saveBiomeKey(entry.pos(), entry.biome(), level);
            }
            // join() blocks the calling thread until the migrated data is on disk. The index is
            // only switched to the new format after that write completes.
            snapshot.setTransformed(data.transformed());

            // 将迁移数据写到磁盘并阻塞等待完成
            chunkStorage.saveIncrementalAsync().join();

            // 用新格式覆盖坐标索引
            savedData.saveSnapshot(playerId, snapshot, data.presetName(), data.bladeItem());

            MafishAIMod.LOGGER.info("Legacy UBW data migration complete for player {}", playerId);
            return snapshot;
        }

        // 正常路径：从磁盘加载
        chunkStorage.loadFromDisk();
        // Normal path: chunk data is read from disk before the snapshot is built around that
        // storage.
        TerrainSnapshot snapshot = new TerrainSnapshot(data.center(), data.radius(),
            data.originalDayTime(), chunkStorage);
        snapshot.setTransformed(data.transformed());

        // 从存储中的生物群系键重建快照的生物群系映射，使复原可以恢复生物群系。
        for (BlockPos biomePos : chunkStorage.getBiomePositions()) {
            // Only biome keys that still exist in the registry are restored into the snapshot.
            // Unknown ones are skipped, and those positions keep whatever biome the chunk has at
            // restore time.
            ResourceKey<Biome> biomeKey = chunkStorage.getBiomeKey(biomePos);
            if (biomeKey != null) {
                level.registryAccess().lookupOrThrow(Registries.BIOME)
                    .get(biomeKey)
                    .ifPresent(holder -> snapshot.saveBiomeKey(biomePos, biomeKey, level));
            }
        }

        return snapshot;
    }

    /**
     * 玩家登录时调用，如果磁盘上存在数据则恢复领域状态。
     */
    public static void onPlayerLogin(ServerPlayer player, ServerLevel level) {
        // Rebuilds the caster's in-memory state from saved data. Saved flags then pick one of
        // three branches: resume a restore, restart the transform, or replay the activate packet.
        UUID playerId = player.getUUID();
        UBWSavedData savedData = UBWSavedData.get(level);

        if (savedData.hasSnapshot(playerId)) {
            TerrainSnapshot snapshot = loadSnapshotFromDisk(playerId, level, savedData);
            if (snapshot != null) {
                // 恢复内存状态
                playerSnapshots.put(playerId, snapshot);
                String presetName = savedData.getPresetName(playerId);
                playerPresetNames.put(playerId, presetName);
                long seed = savedData.getSeed(playerId);
                playerBaseY.put(playerId, snapshot.getCenter().getY());
                playerSeeds.put(playerId, seed);
                // A fresh empty set means dynamically converted columns from before the restart
                // are rediscovered through expandPosition's endpoint check.
                playerTransformedPositions.put(playerId, new HashSet<>());

                // 从 NBT 恢复剑物品（用于重建预设 + 冷却）
                ItemStack savedBlade = savedData.getBladeItem(playerId);
                // When no blade was saved, an iron sword stands in, so preset lookup and cooldowns
                // have a non-empty item.
                ItemStack bladeItem = savedBlade != null && !savedBlade.isEmpty()
                    ? savedBlade.copy() : new ItemStack(Items.IRON_SWORD);
                playerBladeItems.put(playerId, bladeItem);

                // Checked first: a field interrupted mid-restore resumes restoring, whatever other
                // flags are also set.
                if (savedData.isRestoring(playerId)) {
                    // 复原被中断 - 恢复它
                    BlockPos restoreCenter = new BlockPos(
                        player.blockPosition().getX(),
                        snapshot.getCenter().getY(),
                        player.blockPosition().getZ()
                    );
                    // The restore center again uses the player's current X/Z with the snapshot's
                    // Y. tickRestore recollects every stored column, so the restore starts over
                    // from the first column.
                    TransformationTask task = new TransformationTask(playerId, level, restoreCenter, null, snapshot, true, 0, bladeItem, player);
                    activeTasks.put(playerId, task);
                    if (!bladeItem.isEmpty()) {
                        player.getCooldowns().addCooldown(bladeItem, 999999);
                    }
                } else if (savedData.isTransforming(playerId)) {
                    // 初始变换被中断 - 重新开始变换任务
                    TerrainPreset preset = UBWPresetRegistry.getPresetForItemOrName(bladeItem, presetName);
                    TransformationTask task = new TransformationTask(playerId, level, snapshot.getCenter(), preset, snapshot, false, seed, bladeItem, player);
                    activeTasks.put(playerId, task);
                    if (!bladeItem.isEmpty()) {
                        player.getCooldowns().addCooldown(bladeItem, 999999);
                    }
                    // 发送领域状态到客户端
                    PacketDistributor.sendToPlayer(player,
                        UBWStateSyncS2CPacket.activate(preset, snapshot.getCenter()));
                    playersWithViewLimit.add(playerId);
                } else if (savedData.isTransformed(playerId)) {
                    // 已变换领域 - 重放变换状态到客户端
                    TerrainPreset preset = UBWPresetRegistry.getPresetForItemOrName(bladeItem, presetName);
                    PacketDistributor.sendToPlayer(player,
                        UBWStateSyncS2CPacket.activate(preset, snapshot.getCenter()));
                    playersWithViewLimit.add(playerId);
                }
            }
        }
    }

    /**
     * 将所有快照异步保存到磁盘。
     */
    public static void saveAllSnapshots(ServerLevel level) {
        // Queues an asynchronous save for each loaded snapshot. Caller returns before the writes
        // finish; waitForAllSaves blocks until they do.
        for (Map.Entry<UUID, TerrainSnapshot> entry : playerSnapshots.entrySet()) {
            entry.getValue().saveAsync();
        }
    }

    /**
     * 等待所有挂起的异步保存完成，确保磁盘上的数据一致。
     */
    public static void waitForAllSaves() {
        // Blocks the calling thread until each loaded snapshot's storage reports its pending saves
        // done.
        for (TerrainSnapshot snapshot : playerSnapshots.values()) {
            snapshot.getChunkStorage().waitForPendingSaves();
        }
    }

    /**
     * 内部类：变换任务
     */
    private static class TransformationTask {
        /**
         * One task drives either a transform or a restore for one caster in one level. tick()
         * returns true exactly once, on the call where work finishes.
         */
        final UUID playerId;
        final ServerLevel level;
        final BlockPos center;
        final TerrainPreset preset;
        final TerrainSnapshot snapshot;
        final boolean isRestore;
        final long seed;
        final ItemStack bladeItem;
        final Player owner;

        /**
         * Ring currently being built; transform advances it from 0 to maxRadius, and once it
         * passes maxRadius, biomes are filled and the task ends.
         */
        int currentRadius = 0;
        final int maxRadius;

        // setBlock 预算：基础值随当前半径线性增长，并有硬性上限。
        static final int BASE_SETBLOCKS_PER_TICK = 12000;  // 基础预算
        /**
         * For example, radius 20 gives 12000 + 20·400 = 20000; from radius 45 on the formula
         * reaches 30000 and stays capped.
         */
        static final int SETBLOCKS_SCALE = 400;         // 每单位半径加 400
        static final int MAX_SETBLOCKS_PER_TICK = 30000;       // 硬上限
        static final int MAX_CHUNKS_PER_TICK = 20; // 每 tick 最多修改的区块数
        /**
         * Restore budgets are fixed per phase: 6000 setBlocks per tick for the surface band, 3000
         * for the underground band.
         */
        static final int RESTORE_SURFACE_BUDGET_PER_TICK = 6000;
        static final int RESTORE_UNDERGROUND_BUDGET_PER_TICK = 3000;

        /**
         * Positions of the ring in progress and the index of the next column. Both reset when a
         * ring finishes, so a ring can span several ticks.
         */
        List<BlockPos> currentRadiusPositions = new ArrayList<>();
        int currentIndex = 0;

        static final int UPDATE_FLAGS = DYNAMIC_UPDATE_FLAGS;

        /**
         * Restore progress flags. Blocks must finish before biomes are rewritten, and the task
         * completes only with both set.
         */
        boolean blockRestoreComplete = false;
        boolean biomeRestoreComplete = false;

        final Random bladeRandom;

        TransformationTask(UUID playerId, ServerLevel level, BlockPos center,
                          TerrainPreset preset, TerrainSnapshot snapshot, boolean isRestore, long seed,
                          ItemStack bladeItem, Player owner) {
            this.playerId = playerId;
            this.level = level;
            this.center = center;
            this.preset = preset;
            this.snapshot = snapshot;
            this.isRestore = isRestore;
            this.maxRadius = isRestore ? snapshot.getRadius() : preset.getRadius();
            this.seed = seed;
            this.bladeItem = bladeItem;
            this.owner = owner;
            // The seed is fixed per task, unlike dynamic expansion's per-tick seed, so blade
            // placement during a build follows a single sequence.
            this.bladeRandom = new Random(seed + playerId.hashCode());
        }

        /** 计算此 tick 的 setBlock 预算，随半径增长。 */
        int getSetBlockBudget() {
            // Budget grows with ring size, because outer rings hold more columns; the cap bounds
            // the work per tick.
            int budget = BASE_SETBLOCKS_PER_TICK + currentRadius * SETBLOCKS_SCALE;
            return Math.min(budget, MAX_SETBLOCKS_PER_TICK);
        }

        /**
         * 执行变换或复原的单个 tick。
         * 每 tick 由区块预算和 setBlock 预算限制。
         * @return 任务完成时为 true，否则为 false
         */
        boolean tick() {
            if (isRestore) {
                return tickRestore();
            } else {
                return tickTransform();
            }
        }

        /**
         * 生成给定半径的圆环位置。
         * 返回的 BlockPos 的 Y 固定为 0。
         */
        List<BlockPos> generateCirclePositions(int radius) {
            List<BlockPos> positions = new ArrayList<>();
            // Radius 0 is the single center column. Without this case the half-open range below
            // would be empty, since -1 < distSq ≤ 0 admits only the center but the loops rely on
            // radius > 0.
            if (radius == 0) {
                positions.add(new BlockPos(center.getX(), 0, center.getZ()));
                return positions;
            }
            // 只取距离平方在 ((radius-1)², radius²] 内的位置，使各圈互不重叠
            int radiusSquared = radius * radius;
            int innerRadiusSquared = (radius - 1) * (radius - 1);
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    int distSq = dx * dx + dz * dz;
                    // Rings cover half-open ranges of squared distance, so together rings 0..R
                    // cover the disk distSq ≤ R² with no column twice. For example, ring 1 holds
                    // the 4 columns at distSq 1, and ring 2 holds 8 columns at distSq 2 and 4.
                    if (distSq <= radiusSquared && distSq > innerRadiusSquared) {
                        positions.add(new BlockPos(center.getX() + dx, 0, center.getZ() + dz));
                    }
                }
            }
            return positions;
        }

        boolean tickTransform() {
            int depth = preset.getDepth();
            int baseY = center.getY();

            // Completion takes one extra tick after the last ring: the biome fill runs alone on
            // the tick after currentRadius passes maxRadius.
            if (currentRadius > maxRadius) {
                fillBiome();
                return true;
            }

            // An empty list means a new ring is due. It is generated lazily here rather than when
            // the previous ring finishes.
            if (currentRadiusPositions.isEmpty()) {
                currentRadiusPositions = generateCirclePositions(currentRadius);
                currentIndex = 0;
            }

            int setBlockBudget = getSetBlockBudget();
            int setBlocksUsed = 0;
            int positionsProcessed = 0;
            // 诊断：记录操作开始时的 setBlock 计数
            int setBlocksBefore = DiagnosticLogger.getOperationSetBlockCount();

            // ── 区块跨度追踪（对 MAX_CHUNKS_PER_TICK 生效）────────────────────────────────
            // 直接计算区块键（避免 BlockPos 对象创建）
            Set<Long> modifiedChunksThisTick = new HashSet<>();

            int i = currentIndex;
            // The budget check comes before each column, so a tick may exceed the budget by one
            // column's setBlocks.
            while (i < currentRadiusPositions.size() && setBlocksUsed < setBlockBudget) {
                BlockPos pos = currentRadiusPositions.get(i);
                int x = pos.getX();
                int z = pos.getZ();

                // 计算区块键
                long chunkKey = ((long)(x >> 4)) << 32 | ((z >> 4) & 0xFFFFFFFFL);

                // 检查区块限制：如果此区块未在列表中且已达上限，则停止
                if (!modifiedChunksThisTick.contains(chunkKey) && modifiedChunksThisTick.size() >= MAX_CHUNKS_PER_TICK) {
                    // The column at index i is left untouched and becomes the starting point next
                    // tick, because currentIndex is set to i below.
                    break;
                }

                modifiedChunksThisTick.add(chunkKey);

                // 变换前保存原始地形
                int columnTop = baseY + 80;
                // Capture must happen before generation overwrites the column. Surface height here
                // comes from calculateHeight, which takes the center and maxRadius, unlike the
                // flat height used for dynamic expansion.
                saveOriginalTerrain(x, z, baseY, depth, columnTop);

                // 计算新地形
                int newSurfaceY = UBWTerrainGenerator.calculateHeight(x, z, center, maxRadius, seed);

                // 应用地形，返回实际 setBlock 计数
                setBlocksUsed += generateTerrainOptimized(x, z, newSurfaceY, baseY, depth, columnTop);

                // 在此列中尝试生成剑
                if (!bladeItem.isEmpty() && owner != null) {
                    // Needs an owner reference. A task created with a null owner builds terrain
                    // without blades.
                    UBWBladeSpawner.trySpawnBlade(level, x, z, baseY, owner, bladeItem, bladeRandom);
                }

                positionsProcessed++;
                i++;
            }

            // 诊断日志：变换 tick 进度
            int setBlocksThisTick = DiagnosticLogger.getOperationSetBlockCount() - setBlocksBefore;
            DiagnosticLogger.operationTickProgress("TRANSFORM", playerId.toString(),
                currentRadius, maxRadius, positionsProcessed, setBlocksThisTick);

            // Progress is kept across ticks, so a ring interrupted by the budget or the chunk cap
            // resumes at the same column.
            currentIndex = i;

            // 如果完成此半径则移动到下一个
            if (currentIndex >= currentRadiusPositions.size()) {
                currentRadius++;
                currentRadiusPositions.clear();
                currentIndex = 0;

                // 每 10 半径保存快照（自动保存）
                if (currentRadius % 10 == 0) {
                    // 异步保存快照
                    snapshot.saveAsync();
                    // 保存坐标索引
                    String presetName = playerPresetNames.get(playerId);
                    // Autosave runs each time the new ring index is a multiple of 10 (10, 20,
                    // ...). The index is saved with the transforming marker, so a restart resumes
                    // the build rather than treating it as finished.
                    UBWSavedData.get(level).saveSnapshotWithTransforming(playerId, snapshot, presetName != null ? presetName : "unknown", seed, bladeItem);
                }
            }

            return false;
        }

        /**
         * Stores each in-range layer's state and biome, plus block entity data with full metadata,
         * so restoreColumnOptimized can reload it.
         */
        void saveOriginalTerrain(int x, int z, int baseY, int depth, int columnTop) {
            int saveBottom = baseY - depth;
            int saveTop = columnTop;

            for (int y = saveBottom; y <= saveTop; y++) {
                if (y < level.getMinY() || y > level.getMaxY()) continue;

                BlockPos pos = new BlockPos(x, y, z);
                BlockState state = level.getBlockState(pos);
                snapshot.saveBlock(pos, state);
                snapshot.saveBiome(pos, level.getBiome(pos));

                if (state.hasBlockEntity()) {
                    BlockEntity be = level.getBlockEntity(pos);
                    if (be != null) {
                        CompoundTag nbt = be.saveWithFullMetadata(level.registryAccess());
                        snapshot.saveBlockEntity(pos, nbt);
                    }
                }
            }
        }

        /**
         * 生成 UBW 地形（初始变换）。
         * 委托给共享的 generateUBWTerrain，使初始变换在方块布局上与拖地扩展（expandPosition）一致。
         */
        int generateTerrainOptimized(int x, int z, int surfaceY,
                                     int baseY, int depth, int columnTop) {
            // Shares generateUBWTerrain and the flags with dynamic expansion, so columns from
            // either path have the same layering.
            return generateUBWTerrain(level, x, z, surfaceY, baseY, depth, columnTop, preset, UPDATE_FLAGS);
        }

        void fillBiome() {
            Registry<Biome> biomeRegistry = level.registryAccess().lookupOrThrow(Registries.BIOME);
            Optional<Holder.Reference<Biome>> biomeHolder = biomeRegistry.get(preset.getBiome());
            // If the preset's biome key is not in the registry, no biome is changed and the task
            // still completes.
            if (biomeHolder.isEmpty()) return;

            Holder<Biome> targetBiome = biomeHolder.get();
            int minX = center.getX() - maxRadius;
            int maxX = center.getX() + maxRadius;
            int minZ = center.getZ() - maxRadius;
            int maxZ = center.getZ() + maxRadius;

            List<ChunkAccess> chunks = new ArrayList<>();
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
                for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
                    // Passing false means unloaded chunks are not loaded or generated. They come
                    // back null and are skipped, so their biomes stay unchanged.
                    ChunkAccess chunk = level.getChunk(cx, cz, ChunkStatus.FULL, false);
                    if (chunk != null) chunks.add(chunk);
                }
            }

            for (ChunkAccess chunk : chunks) {
                // The resolver replaces biomes inside the field disk and keeps the chunk's current
                // biome outside. Chunks straddling the edge are only partly changed.
                chunk.fillBiomesFromNoise(makeResolver(chunk, targetBiome), level.getChunkSource().randomState().sampler());
                chunk.markUnsaved();
            }
            level.getChunkSource().chunkMap.resendBiomesForChunks(chunks);
        }

        BiomeResolver makeResolver(ChunkAccess chunk, Holder<Biome> replacementBiome) {
            // The resolver gets quart coordinates, units of 4 blocks; QuartPos.toBlock multiplies
            // back to block X/Z for the distance test.
            return (x, y, z, sampler) -> {
                int blockX = QuartPos.toBlock(x);
                int blockZ = QuartPos.toBlock(z);
                int dx = blockX - center.getX();
                int dz = blockZ - center.getZ();

                // Only horizontal distance counts, so inside the disk every height gets the
                // replacement biome.
                if (dx * dx + dz * dz <= maxRadius * maxRadius) {
                    return replacementBiome;
                }
                return chunk.getNoiseBiome(x, y, z);
            };
        }

        /** 复原时需要处理的所有 XZ 位置，首次进入时一次性收集。 */
        List<BlockPos> allRestorePositions = null;
        /**
         * Phase A walks allRestorePositions with surfaceRestoreIndex. Phase B then walks the same
         * list again with undergroundRestoreIndex.
         */
        boolean surfaceSweepComplete = false;
        int surfaceRestoreIndex = 0;
        int undergroundRestoreIndex = 0;

        boolean tickRestore() {
            int baseY = center.getY();

            UBWChunkStorage storage = snapshot.getChunkStorage();
            int saveBottom = storage.getStorageMinY();
            // Bands come from storage bounds and baseY - 5. For example, baseY 64, storage from 54
            // to 319: phase A restores 59..319, phase B restores 54..58. With storage starting at
            // 59, phase B's range is empty.
            int saveTop = saveBottom + storage.getHeightRange() - 1;
            // 地表与地下的分界：阶段 A 处理 [surfaceSplitY, saveTop]，阶段 B 处理 [saveBottom, surfaceSplitY - 1]
            int surfaceSplitY = baseY - 5;

            // ── 仅在首次进入时收集并排序。 ───────────────────────────────────────────────────
            if (allRestorePositions == null) {
                // Collected once and reused by both phases, so columns added to storage after this
                // point are not restored.
                allRestorePositions = collectAndSortRestorePositions();
                surfaceRestoreIndex = 0;
                undergroundRestoreIndex = 0;

                DiagnosticLogger.restoreStart(playerId.toString(),
                    center.getX(), center.getY(), center.getZ(), allRestorePositions.size());
            }

            // 方块恢复完成后恢复生物群系
            if (blockRestoreComplete && !biomeRestoreComplete) {
                // Runs on the tick after phase B finishes; the completion check just below then
                // returns true in that same tick.
                restoreBiomesFromSnapshot();
                biomeRestoreComplete = true;
            }

            // With no stored columns, phase A completes on the first tick, phase B on the next,
            // and biomes on the third.
            if (blockRestoreComplete && biomeRestoreComplete) {
                return true;
            }

            int setBlocksUsed = 0;
            int setBlocksBefore = DiagnosticLogger.getOperationSetBlockCount();
            Set<Long> modifiedChunksThisTick = new HashSet<>();

            // ── 阶段 A：地表清扫 — 分界以上的所有柱 ──
            if (!surfaceSweepComplete) {
                // The surface band is done first so the visible field disappears quickly. Block
                // entities also reload here for layers in this band.
                int budget = RESTORE_SURFACE_BUDGET_PER_TICK;
                int i = surfaceRestoreIndex;
                while (i < allRestorePositions.size() && setBlocksUsed < budget) {
                    BlockPos pos = allRestorePositions.get(i);
                    int x = pos.getX();
                    int z = pos.getZ();

                    long chunkKey = ((long)(x >> 4)) << 32 | ((z >> 4) & 0xFFFFFFFFL);
                    if (!modifiedChunksThisTick.contains(chunkKey) && modifiedChunksThisTick.size() >= MAX_CHUNKS_PER_TICK) break;
                    modifiedChunksThisTick.add(chunkKey);

                    // Budget and chunk cap are checked before each column, so a tick may exceed
                    // 6000 by one column's setBlocks.
                    setBlocksUsed += restoreColumnOptimized(x, z, surfaceSplitY, saveTop);
                    // 清除此列中的剑实体
                    UBWBladeSpawner.clearBladesInColumn(level, x, z, baseY, playerId);
                    // Blades along the column are cleared as the surface is restored, so phase B
                    // does not repeat this.
                    i++;
                }
                surfaceRestoreIndex = i;
                if (surfaceRestoreIndex >= allRestorePositions.size()) {
                    surfaceSweepComplete = true;
                }
            }
            // ── 阶段 B：地下回填 — 分界以下的所有柱 ──
            else {
                // Phase B keeps the same column order as phase A, working outward from the center
                // a second time.
                int budget = RESTORE_UNDERGROUND_BUDGET_PER_TICK;
                int i = undergroundRestoreIndex;
                while (i < allRestorePositions.size() && setBlocksUsed < budget) {
                    BlockPos pos = allRestorePositions.get(i);
                    int x = pos.getX();
                    int z = pos.getZ();
                    // 剑实体清除已在阶段 A 完成
                    long chunkKey = ((long)(x >> 4)) << 32 | ((z >> 4) & 0xFFFFFFFFL);
                    if (!modifiedChunksThisTick.contains(chunkKey) && modifiedChunksThisTick.size() >= MAX_CHUNKS_PER_TICK) break;
                    modifiedChunksThisTick.add(chunkKey);

                    // The upper bound is one below the split, so no layer is handled by both
                    // phases.
                    setBlocksUsed += restoreColumnOptimized(x, z, saveBottom, surfaceSplitY - 1);
                    i++;
                }
                undergroundRestoreIndex = i;
                // The completion flag is set here, but biomes are restored on the next tick's
                // entry.
                if (undergroundRestoreIndex >= allRestorePositions.size()) {
                    blockRestoreComplete = true;
                }
            }

            // 诊断日志：复原 tick 进度
            int setBlocksThisTick = DiagnosticLogger.getOperationSetBlockCount() - setBlocksBefore;
            // Reports progress with whichever phase index is current; both share the same total.
            DiagnosticLogger.restoreTickProgress(playerId.toString(),
                surfaceSweepComplete ? undergroundRestoreIndex : surfaceRestoreIndex,
                allRestorePositions.size(), setBlocksThisTick);

            return false;
        }

        /**
         * 从快照索引收集所有 XZ 位置，按区块分组，然后按区块到复原中心的距离
         * 升序排序。每次复原开始时调用一次。
         */
        List<BlockPos> collectAndSortRestorePositions() {
            // 收集去重后的 XZ 位置
            Set<Long> xzPositions = new HashSet<>();
            // Deduplicates columns, since storage enumerates positions that may repeat across
            // layers.
            snapshot.getChunkStorage().forEachXZPosition(xzPositions::add);

            // 按区块分组，使每个区块的列连续
            Map<Long, List<BlockPos>> chunkGroups = new HashMap<>();
            for (long xzKey : xzPositions) {
                // Unpacks the packXZ layout. The int cast keeps the low 32 bits, which restores
                // z's sign.
                int x = (int) (xzKey >> 32);
                int z = (int) xzKey;
                long chunkKey = ((long)(x >> 4)) << 32 | ((z >> 4) & 0xFFFFFFFFL);
                chunkGroups.computeIfAbsent(chunkKey, k -> new ArrayList<>()).add(new BlockPos(x, 0, z));
            }

            // 按区块距离升序排序（最近区块先）
            int centerChunkX = center.getX() >> 4;
            int centerChunkZ = center.getZ() >> 4;
            List<Long> sortedChunkKeys = new ArrayList<>(chunkGroups.keySet());
            // Chunks are ordered by squared chunk distance to the restore center. Ties, and
            // columns within one chunk, follow HashMap and HashSet iteration order.
            sortedChunkKeys.sort((a, b) -> {
                int axC = (int) (a >> 32) - centerChunkX;
                int azC = (int) (a & 0xFFFFFFFFL) - centerChunkZ;
                int bxC = (int) (b >> 32) - centerChunkX;
                int bzC = (int) (b & 0xFFFFFFFFL) - centerChunkZ;
                return Integer.compare(axC * axC + azC * azC, bxC * bxC + bzC * bzC);
            });

            // 展平：每区块的列连续
            List<BlockPos> positions = new ArrayList<>(xzPositions.size());
            // Each chunk's columns stay contiguous, so the per-tick chunk cap is reached as late
            // as possible.
            for (long chunkKey : sortedChunkKeys) {
                positions.addAll(chunkGroups.get(chunkKey));
            }

            return positions;
        }

        /**
         * 通过将每个方块与原始快照比较来恢复 (x, z) 处 [minY, maxY] 的单列。
         * 仅对快照有值且与当前方块状态不同的方块调用 setBlock；
         * 快照中有方块实体 NBT 时会重新载入。
         *
         * @return 实际 setBlock 调用次数
         */
        int restoreColumnOptimized(int x, int z, int minY, int maxY) {
            // Layers without a snapshot entry are left as they are, and layers outside the world
            // height are skipped.
            int setBlockCount = 0;

            for (int y = minY; y <= maxY; y++) {
                if (y < level.getMinY() || y > level.getMaxY()) continue;

                BlockPos pos = new BlockPos(x, y, z);
                BlockState originalState = snapshot.getBlock(pos);

                // A stored state is rewritten only if it differs by reference from the live state,
                // so already-correct layers cost nothing.
                if (originalState != null) {
                    // 仅当方块状态真正不同时才调用 setBlock
                    if (level.getBlockState(pos) != originalState) {
                        level.setBlock(pos, originalState, UPDATE_FLAGS);
                        setBlockCount++;
                        // 诊断日志：setBlock 执行
                        DiagnosticLogger.ubwSetBlockExecuted(x, z);
                        DiagnosticLogger.operationSetBlock();
                    } else {
                        // 诊断日志：方块相同，跳过
                        DiagnosticLogger.ubwSetBlockSkipped();
                    }

                    // 无论方块状态是否相同，都恢复快照中的方块实体 NBT
                    CompoundTag savedNbt = snapshot.getBlockEntity(pos);
                    // Saved block entity data is reloaded even when the state was unchanged, so
                    // contents changed inside the field are reset. It is skipped when the stored
                    // state has no block entity.
                    if (savedNbt != null && originalState.hasBlockEntity()) {
                        BlockEntity be = level.getBlockEntity(pos);
                        if (be != null) {
                            // Problems found while decoding the saved data go to the mod logger.
                            // try-with-resources closes the collector after loading.
                            try (ProblemReporter.ScopedCollector reporter = new ProblemReporter.ScopedCollector(be.problemPath(), MafishAIMod.LOGGER)) {
                                be.loadWithComponents(TagValueInput.create(reporter, level.registryAccess(), savedNbt));
                            }
                            be.setChanged();
                        }
                    }
                }
            }

            return setBlockCount;
        }

        void restoreBiomesFromSnapshot() {
            // 计算快照生物群系位置的界限框以刷新区块
            int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
            int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;

            // The bounding box of stored biome positions decides which chunks to refresh. It may
            // be wider than the actual field when the caster restored from a different spot.
            for (BlockPos pos : snapshot.getBiomePositions()) {
                minX = Math.min(minX, pos.getX());
                maxX = Math.max(maxX, pos.getX());
                minZ = Math.min(minZ, pos.getZ());
                maxZ = Math.max(maxZ, pos.getZ());
            }

            // MAX_VALUE still present means no biome positions were stored, so there is nothing to
            // refresh.
            if (minX == Integer.MAX_VALUE) return;

            List<ChunkAccess> chunks = new ArrayList<>();
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
                for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
                    // As in fillBiome, only loaded chunks are refreshed; unloaded ones keep the
                    // field biome.
                    ChunkAccess chunk = level.getChunk(cx, cz, ChunkStatus.FULL, false);
                    if (chunk != null) chunks.add(chunk);
                }
            }

            for (ChunkAccess chunk : chunks) {
                // 从快照恢复生物群系；快照中没有的位置保留区块当前的生物群系。
                chunk.fillBiomesFromNoise(makeRestoreResolver(chunk), level.getChunkSource().randomState().sampler());
                chunk.markUnsaved();
            }
            level.getChunkSource().chunkMap.resendBiomesForChunks(chunks);
        }

        BiomeResolver makeRestoreResolver(ChunkAccess chunk) {
            return (x, y, z, sampler) -> {
                int blockX = QuartPos.toBlock(x);
                int blockY = QuartPos.toBlock(y);
                int blockZ = QuartPos.toBlock(z);
                BlockPos pos = new BlockPos(blockX, blockY, blockZ);

                // 从快照保存的生物群系恢复
                Holder<Biome> savedBiome = snapshot.getBiome(pos, level);
                // The lookup uses the full block position built from the quart coordinates. Only
                // positions whose biome was saved at that exact block change back.
                if (savedBiome != null) {
                    return savedBiome;
                }

                // 回退到区块当前的生物群系
                return chunk.getNoiseBiome(x, y, z);
            };
        }
    }

    /**
     * 由数据包处理程序在客户端成功显示灰蒙网格后调用。
     */
    public static void onClientMeshReady(ServerPlayer player) {
        // Consumes the pending entry, so a repeated or late report without one does nothing.
        UUID playerId = player.getUUID();
        ItemStack bladeItem = pendingMeshReadyCooldowns.remove(playerId);
        if (bladeItem != null && !bladeItem.isEmpty()) {
            player.getCooldowns().removeCooldown(player.getCooldowns().getCooldownGroup(bladeItem));
        }
    }

    /**
     * 清除单个玩家的内存缓存数据。
     */
    public static void clearPlayerData(UUID playerId) {
        // Drops only in-memory state for one player. Saved data, on-disk storage and queued
        // delayed deactivations are left in place.
        playerSnapshots.remove(playerId);
        playerPresetNames.remove(playerId);
        activeTasks.remove(playerId);
        playerTransformedPositions.remove(playerId);
        playerBaseY.remove(playerId);
        playerSeeds.remove(playerId);
        playerBladeItems.remove(playerId);
        playersWithViewLimit.remove(playerId);
        pendingMeshReadyCooldowns.remove(playerId);
    }

    /**
     * Empties every in-memory map, including queued delayed deactivations. Saved data and disk
     * storage stay intact, so a field can be reloaded afterward.
     */
    public static void clearAllCache() {
        playerSnapshots.clear();
        playerPresetNames.clear();
        activeTasks.clear();
        playerTransformedPositions.clear();
        playerBaseY.clear();
        playerSeeds.clear();
        playerBladeItems.clear();
        playersWithViewLimit.clear();
        pendingViewDistanceRestores.clear();
        pendingMeshReadyCooldowns.clear();
    }
}
