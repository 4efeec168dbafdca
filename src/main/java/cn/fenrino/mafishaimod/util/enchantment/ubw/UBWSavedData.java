/*
 * Persists, per player UUID, the data needed to transform and later restore a terrain area:
 * centre, radius, original day time, seed, preset name, triggering item and three state flags. The
 * store lives in a level's data storage, fetched or created through get. It is encoded by nested
 * codecs that flatten the map into a list of player and snapshot entries. SnapshotData is an
 * immutable record, so every change builds a new record, puts it back in the map and calls
 * setDirty so the change is written on the next save. Block and biome lists are only read from old
 * saves; every write path here stores empty lists.
 */
package cn.fenrino.mafishaimod.util.enchantment.ubw;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * UBW 持久化数据存储
 * 存储需要持久化的数据：
 * - 地形快照（用于恢复）
 * - 地形变换标记
 * - 恢复锁定标记
 * - 地形变换锁定标记
 * - 地形变换种子（用于可重现的随机地形）
 * - 触发领域的武器物品
 */
public class UBWSavedData extends SavedData {

    // 存档数据名称
    private static final String DATA_NAME = "mafishaimod_ubw_terrain";

    // 玩家UUID -> 快照数据
    private final Map<UUID, SnapshotData> playerSnapshots = new HashMap<>();

    // NBT 编解码器
    private static final Codec<BlockEntry> BLOCK_ENTRY_CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    BlockPos.CODEC.fieldOf("pos").forGetter(BlockEntry::pos),
                    BlockState.CODEC.fieldOf("state").forGetter(BlockEntry::state)
            ).apply(instance, BlockEntry::new)
    );

    /**
     * Used only to decode biome lists from old saves and to write a loaded list back out
     * unchanged; new snapshots carry none.
     */
    private static final Codec<BiomeEntry> BIOME_ENTRY_CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    BlockPos.CODEC.fieldOf("pos").forGetter(BiomeEntry::pos),
                    ResourceKey.codec(Registries.BIOME).fieldOf("biome").forGetter(BiomeEntry::biome)
            ).apply(instance, BiomeEntry::new)
    );

    /**
     * Fields read with optionalFieldOf fall back when absent: restoring and transforming to false,
     * seed to 0, blade_item to an empty stack, and blocks and biomes to empty lists. center,
     * radius, original_day_time, transformed and preset_name are required, so an entry missing one
     * of them fails to decode.
     */
    private static final Codec<SnapshotData> SNAPSHOT_DATA_CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    BlockPos.CODEC.fieldOf("center").forGetter(SnapshotData::center),
                    Codec.INT.fieldOf("radius").forGetter(SnapshotData::radius),
                    Codec.LONG.fieldOf("original_day_time").forGetter(SnapshotData::originalDayTime),
                    Codec.BOOL.fieldOf("transformed").forGetter(SnapshotData::transformed),
                    Codec.BOOL.optionalFieldOf("restoring", false).forGetter(SnapshotData::restoring),
                    Codec.BOOL.optionalFieldOf("transforming", false).forGetter(SnapshotData::transforming),
                    Codec.LONG.optionalFieldOf("seed", 0L).forGetter(SnapshotData::seed),
                    Codec.STRING.fieldOf("preset_name").forGetter(SnapshotData::presetName),
                    ItemStack.OPTIONAL_CODEC.optionalFieldOf("blade_item", ItemStack.EMPTY).forGetter(SnapshotData::bladeItem),
                    BLOCK_ENTRY_CODEC.listOf().optionalFieldOf("blocks", List.of()).forGetter(SnapshotData::blockEntries),
                    BIOME_ENTRY_CODEC.listOf().optionalFieldOf("biomes", List.of()).forGetter(SnapshotData::biomeEntries)
            ).apply(instance, SnapshotData::new)
    );

    // 玩家UUID -> 快照条目（用于序列化）
    private record PlayerSnapshotEntry(UUID playerId, SnapshotData snapshot) {}

    /**
     * Wraps one map entry so that the whole map can be encoded as a list of id and snapshot pairs.
     */
    private static final Codec<PlayerSnapshotEntry> PLAYER_SNAPSHOT_ENTRY_CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    UUIDUtil.CODEC.fieldOf("player_id").forGetter(PlayerSnapshotEntry::playerId),
                    SNAPSHOT_DATA_CODEC.fieldOf("snapshot").forGetter(PlayerSnapshotEntry::snapshot)
            ).apply(instance, PlayerSnapshotEntry::new)
    );

    /**
     * Encoding turns the map into a list of entries in HashMap iteration order, so the saved order
     * carries no meaning.
     */
    public static final Codec<UBWSavedData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    PLAYER_SNAPSHOT_ENTRY_CODEC.listOf().optionalFieldOf("player_snapshots", List.of())
                            .forGetter(data -> data.playerSnapshots.entrySet().stream()
                                    .map(e -> new PlayerSnapshotEntry(e.getKey(), e.getValue()))
                                    .toList())
            ).apply(instance, UBWSavedData::new)
    );

    /**
     * Ties the data name, the no-argument constructor for a fresh store and CODEC together; the
     * name also fixes the saved file the data is read from and written to.
     */
    public static final SavedDataType<UBWSavedData> TYPE = new SavedDataType<>(
            DATA_NAME,
            UBWSavedData::new,
            CODEC
    );

    // 构造函数 - 用于新建
    public UBWSavedData() {
    }

    // 构造函数 - 用于从NBT加载
    private UBWSavedData(List<PlayerSnapshotEntry> entries) {
        // If a save lists the same player_id twice, the later entry overwrites the earlier one.
        for (PlayerSnapshotEntry entry : entries) {
            this.playerSnapshots.put(entry.playerId(), entry.snapshot());
        }
    }

    /**
     * 获取或创建数据存储
     */
    public static UBWSavedData get(ServerLevel level) {
        // Returns the instance already held by this level's storage, or creates an empty one
        // through TYPE and registers it, so repeated calls for one level share a single instance.
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * 保存地形快照（不启用地形变换锁）
     */
    public void saveSnapshot(UUID playerId, TerrainSnapshot snapshot, String presetName, ItemStack bladeItem) {
        // This keeps the entry's seed and stores transforming=false, and it replaces any existing
        // entry for this player, which clears any restoring or transforming flag set before. The
        // blade is copied, so later changes to the caller's stack do not reach the saved data.
        SnapshotData data = new SnapshotData(
                snapshot.getCenter(),
                snapshot.getRadius(),
                snapshot.getOriginalDayTime(),
                snapshot.isTransformed(),
                false,  // restoring
                false,  // transforming
                getSeed(playerId),  // seed - 保留条目中的种子
                presetName,
                bladeItem != null ? bladeItem.copy() : ItemStack.EMPTY,
                List.of(),  // legacy blocks - 已弃用
                List.of()   // legacy biomes - 已弃用
        );
        playerSnapshots.put(playerId, data);
        // Without setDirty the new entry would stay in memory only and would not be written when
        // the world saves.
        setDirty();
    }

    /**
     * 保存地形快照并同时设置地形变换锁
     */
    public void saveSnapshotWithTransforming(UUID playerId, TerrainSnapshot snapshot, String presetName, long seed, ItemStack bladeItem) {
        // Unlike saveSnapshot, transformed is forced to false whatever the snapshot says, and the
        // given seed replaces any stored one. A later saveSnapshot for the same player keeps this
        // seed because it reads it back through getSeed.
        SnapshotData data = new SnapshotData(
                snapshot.getCenter(),
                snapshot.getRadius(),
                snapshot.getOriginalDayTime(),
                false,  // transformed - 地形尚未完成变换
                false,  // restoring
                true,   // transforming - 设为 true，表示地形变换中
                seed,
                presetName,
                bladeItem != null ? bladeItem.copy() : ItemStack.EMPTY,
                List.of(),
                List.of()
        );
        playerSnapshots.put(playerId, data);
        setDirty();
    }

    /**
     * 获取快照数据
     */
    public SnapshotData getSnapshotData(UUID playerId) {
        // Returns null when the player has no entry; the accessors below wrap the same lookup with
        // their own defaults.
        return playerSnapshots.get(playerId);
    }

    /**
     * 获取玩家的预设名称
     */
    public String getPresetName(UUID playerId) {
        SnapshotData data = playerSnapshots.get(playerId);
        // Null for a missing entry; passed straight to getPresetByName, it would throw there
        // because that method switches on the string.
        return data != null ? data.presetName() : null;
    }

    /**
     * 获取玩家的武器物品
     */
    public ItemStack getBladeItem(UUID playerId) {
        SnapshotData data = playerSnapshots.get(playerId);
        // Returns the stack held in the record itself, not a copy, and ItemStack.EMPTY when there
        // is no entry.
        return data != null ? data.bladeItem() : ItemStack.EMPTY;
    }

    /**
     * 检查快照是否存在
     */
    public boolean hasSnapshot(UUID playerId) {
        // True from the first save of an entry until removeSnapshot, whatever its flags hold.
        return playerSnapshots.containsKey(playerId);
    }

    /**
     * 检查地形是否已变换
     */
    public boolean isTransformed(UUID playerId) {
        SnapshotData data = playerSnapshots.get(playerId);
        // A missing entry reads as false, the same as an entry whose flag is false; only
        // hasSnapshot tells the two apart.
        return data != null && data.transformed();
    }

    /**
     * 检查是否正在恢复
     */
    public boolean isRestoring(UUID playerId) {
        SnapshotData data = playerSnapshots.get(playerId);
        return data != null && data.restoring();
    }

    /**
     * 检查是否正在变换地形中
     */
    public boolean isTransforming(UUID playerId) {
        SnapshotData data = playerSnapshots.get(playerId);
        return data != null && data.transforming();
    }

    /**
     * 获取地形变换种子
     */
    public long getSeed(UUID playerId) {
        SnapshotData data = playerSnapshots.get(playerId);
        // Returns 0 both for a missing entry and for an old save without a seed field, so a first
        // saveSnapshot for a new player stores seed 0.
        return data != null ? data.seed() : 0L;
    }

    /**
     * 删除快照
     */
    public void removeSnapshot(UUID playerId) {
        // setDirty is called only when an entry was actually removed, so removing an unknown
        // player leaves the data unmarked.
        if (playerSnapshots.remove(playerId) != null) {
            setDirty();
        }
    }

    /**
     * 设置地形变换标记
     */
    public void setTransformed(UUID playerId, boolean transformed) {
        // Does nothing when the player has no entry; these setters never create one.
        SnapshotData data = playerSnapshots.get(playerId);
        if (data != null) {
            // The with-copy also drops the legacy block and biome lists, so after any flag change
            // hasLegacyData returns false for this player.
            playerSnapshots.put(playerId, data.withTransformed(transformed));
            setDirty();
        }
    }

    /**
     * 设置恢复锁定标记
     */
    public void setRestoring(UUID playerId, boolean restoring) {
        SnapshotData data = playerSnapshots.get(playerId);
        if (data != null) {
            // Same pattern as setTransformed: the updated record replaces the old one, and
            // setDirty marks it for the next save.
            playerSnapshots.put(playerId, data.withRestoring(restoring));
            setDirty();
        }
    }

    /**
     * 设置地形变换锁定标记
     */
    public void setTransforming(UUID playerId, boolean transforming) {
        SnapshotData data = playerSnapshots.get(playerId);
        if (data != null) {
            playerSnapshots.put(playerId, data.withTransforming(transforming));
            setDirty();
        }
    }

    /**
     * 获取所有玩家ID
     */
    public Set<UUID> getPlayerIds() {
        // Returns a copy of the key set, so callers can loop over it and call removeSnapshot
        // without a ConcurrentModificationException.
        return new HashSet<>(playerSnapshots.keySet());
    }

    /**
     * 方块条目
     */
    public record BlockEntry(BlockPos pos, BlockState state) {}

    /**
     * 生物群系条目
     */
    public record BiomeEntry(BlockPos pos, ResourceKey<Biome> biome) {}

    /**
     * 快照数据 - 存储地形变换所需的元数据
     * blockEntries 和 biomeEntries 字段保留用于兼容旧存档，新快照中为空。
     */
    public record SnapshotData(
            BlockPos center,
            int radius,
            long originalDayTime,
            boolean transformed,
            boolean restoring,  // 恢复锁定标记 - 防止在恢复过程中重复触发
            boolean transforming,  // 地形变换锁定标记 - 表示地形变换进行中
            long seed,  // 地形变换使用的种子 - 确保每次变换生成相同的随机地形
            String presetName,  // 领域预设名称
            ItemStack bladeItem,  // 触发领域的武器物品
            List<BlockEntry> blockEntries,  // 保留用于向后兼容，快照不再存储
            List<BiomeEntry> biomeEntries    // 保留用于向后兼容，快照不再存储
    ) {
        /**
         * 检查是否含有旧存档的方块数据
         */
        public boolean hasLegacyData() {
            // Only blockEntries is checked, so a save holding biome entries but no block entries
            // reports no legacy data.
            return !blockEntries.isEmpty();
        }

        /**
         * 创建更新了 transformed 标记的新实例
         */
        public SnapshotData withTransformed(boolean newTransformed) {
            // Keeps every field except transformed and the two legacy lists, which are reset to
            // empty.
            return new SnapshotData(center, radius, originalDayTime, newTransformed, restoring, transforming, seed, presetName, bladeItem, List.of(), List.of());
        }

        /**
         * 创建更新了 restoring 标记的新实例
         */
        public SnapshotData withRestoring(boolean newRestoring) {
            // Same as withTransformed, but only restoring changes; the legacy lists are emptied
            // here too.
            return new SnapshotData(center, radius, originalDayTime, transformed, newRestoring, transforming, seed, presetName, bladeItem, List.of(), List.of());
        }

        /**
         * 创建更新了 transforming 标记的新实例
         */
        public SnapshotData withTransforming(boolean newTransforming) {
            // Same as withTransformed, but only transforming changes; the legacy lists are emptied
            // here too.
            return new SnapshotData(center, radius, originalDayTime, transformed, restoring, newTransforming, seed, presetName, bladeItem, List.of(), List.of());
        }
    }
}
