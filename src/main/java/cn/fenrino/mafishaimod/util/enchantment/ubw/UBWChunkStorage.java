/*
 * Keeps one caster's original terrain in memory, split by chunk, and mirrors it to one compressed
 * NBT file per chunk in a per-player folder. TerrainSnapshot records and reads blocks, block
 * entities and biome cells through the package-private accessors, which mark a chunk dirty.
 * saveIncrementalAsync encodes the dirty chunks on the caller's thread and queues the file writes
 * on one shared IO thread. loadFromDisk waits for that queue, then reads every chunk file back and
 * maps its Y values onto the current range.
 */
package cn.fenrino.mafishaimod.util.enchantment.ubw;

import cn.fenrino.mafishaimod.MafishAIMod;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.LongConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;

/**
 * UBW 原始地形的磁盘存储（每个玩家一个目录，每个区块一个文件）。
 *
 * 文件 c.<cx>.<cz>.nbt（压缩 NBT）：
 * - min_y / height：写入时的绝对 Y 范围（重新加载时的范围可能不同）
 * - palette：方块状态列表（BlockState.CODEC）
 * - columns：[{i: lz*16+lx, s: int[height]}]，-1 表示未记录
 * - block_entities：[{x, y, z, nbt}]
 * - biomes：[{x, y, z（4x4x4 单元角点）, id}]
 *
 * 内存数据只在服务端线程修改；写盘在共享的单线程 IO 执行器上进行，
 * 所以同一路径上的保存、删除和读取按提交顺序执行。
 */
public class UBWChunkStorage {

    // 所有存储共用一个 IO 线程：旧领域的删除与新领域的保存按顺序执行
    private static final ExecutorService IO_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "MafishAI-UBW-IO");
        // A daemon thread never keeps the JVM from exiting. Callers that need their writes
        // finished join through waitForPendingSaves.
        thread.setDaemon(true);
        return thread;
    });

    private final Path dir;
    private final int storageMinY;
    private final int heightRange;

    // 区块键 -> 区块数据
    private final Map<Long, ChunkData> chunks = new HashMap<>();
    // 本存储最后提交的 IO 任务（单线程执行器，之前的任务都已在它之前完成）
    private CompletableFuture<Void> pending = CompletableFuture.completedFuture(null);
    // A storage that never loaded the folder must not mix with files an earlier field left there,
    // so its first save clears the folder before writing.
    private boolean ownsFiles = false;

    public UBWChunkStorage(Path dir, int storageMinY, int heightRange) {
        this.dir = dir;
        this.storageMinY = storageMinY;
        // A negative height becomes 0. inRange is then false for every y, so nothing is recorded
        // and empty column arrays are never indexed.
        this.heightRange = Math.max(0, heightRange);
    }

    /**
     * 玩家的存储目录：<世界>/data/mafishaimod_ubw/<维度命名空间>/<维度路径>/<uuid>
     */
    public static Path getPlayerStoragePath(ServerLevel level, UUID playerId) {
        // Splitting by dimension namespace and path keeps one player's fields in different
        // dimensions in separate folders.
        Identifier dimension = level.dimension().identifier();
        return level.getServer().getWorldPath(LevelResource.ROOT)
                .resolve("data").resolve("mafishaimod_ubw")
                .resolve(dimension.getNamespace()).resolve(dimension.getPath())
                .resolve(playerId.toString());
    }

    public int getStorageMinY() { return storageMinY; }
    public int getHeightRange() { return heightRange; }

    // ========== 内存读写（TerrainSnapshot 使用）==========

    void setBlockState(BlockPos pos, BlockState state) {
        if (!inRange(pos.getY())) return;
        ChunkData chunk = chunkFor(pos);
        // The low four bits of x and z give the column inside the chunk. For x = -3 and z = 18, -3
        // & 15 is 13 and 18 & 15 is 2, so the index is 2 << 4 | 13 = 45.
        int column = (pos.getZ() & 15) << 4 | (pos.getX() & 15);
        // A column array is made only on the first write and spans the whole height range. With
        // storageMinY -64, y = 70 lands in slot 134.
        chunk.columns.computeIfAbsent(column, k -> new BlockState[heightRange])[pos.getY() - storageMinY] = state;
        chunk.dirty = true;
    }

    BlockState getBlockState(BlockPos pos) {
        // An out-of-range y is treated as never recorded rather than indexing past the array.
        if (!inRange(pos.getY())) return null;
        ChunkData chunk = chunks.get(chunkKey(pos));
        if (chunk == null) return null;
        BlockState[] column = chunk.columns.get((pos.getZ() & 15) << 4 | (pos.getX() & 15));
        return column != null ? column[pos.getY() - storageMinY] : null;
    }

    void setBlockEntity(BlockPos pos, CompoundTag nbt) {
        if (!inRange(pos.getY())) return;
        ChunkData chunk = chunkFor(pos);
        // Stores a fresh immutable copy, so a mutable position the caller keeps moving cannot
        // alter the map key.
        chunk.blockEntities.put(new BlockPos(pos.getX(), pos.getY(), pos.getZ()), nbt);
        chunk.dirty = true;
    }

    CompoundTag getBlockEntity(BlockPos pos) {
        // No range check is needed: out-of-range positions are never stored, so the lookup just
        // misses.
        ChunkData chunk = chunks.get(chunkKey(pos));
        return chunk != null ? chunk.blockEntities.get(pos) : null;
    }

    /** 生物群系按 4x4x4 单元保存，键为单元角点。 */
    void setBiomeKey(BlockPos pos, ResourceKey<Biome> biome) {
        if (!inRange(pos.getY())) return;
        ChunkData chunk = chunkFor(pos);
        // Every position inside one 4x4x4 cell shares a key, so recording any block of a cell
        // records the whole cell.
        chunk.biomes.put(cellCorner(pos), biome);
        chunk.dirty = true;
    }

    /**
     * @return pos 所在单元保存的生物群系键，没有则为 null
     */
    public ResourceKey<Biome> getBiomeKey(BlockPos pos) {
        // No Y range check here: the lowest cell's corner can lie below storageMinY, and the
        // restore asks for cell corners.
        ChunkData chunk = chunks.get(chunkKey(pos));
        return chunk != null ? chunk.biomes.get(cellCorner(pos)) : null;
    }

    /**
     * @return 所有保存了生物群系的单元角点（副本）
     */
    public List<BlockPos> getBiomePositions() {
        List<BlockPos> positions = new ArrayList<>();
        for (ChunkData chunk : chunks.values()) {
            positions.addAll(chunk.biomes.keySet());
        }
        return positions;
    }

    /**
     * 对每个记录过方块的列调用一次，键为 ((long) x << 32) | (z & 0xFFFFFFFFL)；包括尚未保存的列。
     */
    public void forEachXZPosition(LongConsumer consumer) {
        for (ChunkData chunk : chunks.values()) {
            for (int column : chunk.columns.keySet()) {
                // column & 15 gives lx and column >> 4 gives lz, because indexes stay within 0 to
                // 255. In chunk cx = -1, column 45 gives x = -16 + 13 = -3 and z offset 2.
                int x = (chunk.cx << 4) + (column & 15);
                int z = (chunk.cz << 4) + (column >> 4);
                consumer.accept(((long) x << 32) | (z & 0xFFFFFFFFL));
            }
        }
    }

    // ========== 磁盘 ==========

    /**
     * 同步读取目录中的所有区块文件。目录不存在时为空。
     */
    public void loadFromDisk() {
        // Writes queued earlier for this path (by this or an older storage) finish first.
        CompletableFuture.runAsync(() -> {}, IO_EXECUTOR).join();
        // Files read here belong to this storage, so its first save must not clear them.
        ownsFiles = true;
        if (!Files.isDirectory(dir)) return;

        // The glob matches only chunk files. A leftover "c.1.2.nbt.tmp" from an interrupted write
        // ends in .tmp and is skipped.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "c.*.nbt")) {
            for (Path file : files) {
                try {
                    ChunkData chunk = decode(NbtIo.readCompressed(file));
                    // The key comes from the cx and cz inside the file, not from its name.
                    chunks.put(packXZ(chunk.cx, chunk.cz), chunk);
                } catch (IOException | RuntimeException e) {
                    // A damaged file is logged and skipped. The other chunks still load, and the
                    // skipped chunk reads as never recorded.
                    MafishAIMod.LOGGER.error("Failed to read UBW chunk file {}", file, e);
                }
            }
        } catch (IOException e) {
            MafishAIMod.LOGGER.error("Failed to list UBW storage {}", dir, e);
        }
    }

    /**
     * 在调用线程上复制自上次保存后变化的区块，然后在 IO 线程写盘。
     */
    public CompletableFuture<Void> saveIncrementalAsync() {
        Map<String, CompoundTag> toWrite = new LinkedHashMap<>();
        for (ChunkData chunk : chunks.values()) {
            if (chunk.dirty) {
                // Encoding happens here on the caller's thread, so the IO thread never touches the
                // live maps that the server thread keeps changing.
                toWrite.put(fileName(chunk.cx, chunk.cz), encode(chunk));
                chunk.dirty = false;
            }
        }
        boolean clearFirst = !ownsFiles;
        ownsFiles = true;
        // With nothing dirty and the folder already owned, no task is queued and the caller waits
        // on the last one. A first save with nothing dirty still queues a task, so the old folder
        // is cleared.
        if (toWrite.isEmpty() && !clearFirst) return pending;

        return submit(() -> {
            // Clears the files but keeps the folder, since the writes below go into it.
            if (clearFirst) deleteFiles(false);
            for (Map.Entry<String, CompoundTag> entry : toWrite.entrySet()) {
                writeAtomically(dir.resolve(entry.getKey()), entry.getValue());
            }
        });
    }

    /**
     * 阻塞直到本存储已提交的 IO 全部完成。
     */
    public void waitForPendingSaves() {
        // Because the executor runs tasks in order, the last future finishing means every earlier
        // one has finished too.
        pending.join();
    }

    /**
     * 丢弃内存数据，并在已提交的写入之后删除整个目录。
     */
    public void deleteAllAsync() {
        chunks.clear();
        // Marked as owned so a save after the delete does not queue a second clearing.
        ownsFiles = true;
        // Queued behind any write already submitted, so a pending save cannot recreate files after
        // the folder is gone.
        submit(() -> deleteFiles(true));
    }

    // ========== 内部 ==========

    private static final class ChunkData {
        final int cx;
        final int cz;
        // lz*16+lx -> 存储 Y 范围内的状态，null 表示未记录
        final Map<Integer, BlockState[]> columns = new HashMap<>();
        final Map<BlockPos, CompoundTag> blockEntities = new HashMap<>();
        // 单元角点 -> 生物群系键
        final Map<BlockPos, ResourceKey<Biome>> biomes = new HashMap<>();
        /**
         * False for a newly created or decoded chunk. Loading alone therefore never causes a
         * rewrite, and the first set marks it.
         */
        boolean dirty;

        ChunkData(int cx, int cz) {
            this.cx = cx;
            this.cz = cz;
        }
    }

    private interface IOTask {
        void run() throws IOException;
    }

    private CompletableFuture<Void> submit(IOTask task) {
        // Failures are logged, not thrown: the data stays in memory and a joining caller
        // (legacy migration) carries on.
        pending = CompletableFuture.runAsync(() -> {
            try {
                task.run();
            } catch (IOException e) {
                MafishAIMod.LOGGER.error("UBW storage IO failed in {}", dir, e);
            }
        }, IO_EXECUTOR);
        return pending;
    }

    private boolean inRange(int y) {
        // The upper bound is exclusive: with storageMinY -64 and heightRange 384, y runs from -64
        // to 319.
        return y >= storageMinY && y < storageMinY + heightRange;
    }

    private ChunkData chunkFor(BlockPos pos) {
        // >> 4 rounds toward negative infinity, so x = -1 falls in chunk -1, not chunk 0.
        return chunks.computeIfAbsent(chunkKey(pos), k -> new ChunkData(pos.getX() >> 4, pos.getZ() >> 4));
    }

    private static long chunkKey(BlockPos pos) {
        return packXZ(pos.getX() >> 4, pos.getZ() >> 4);
    }

    private static long packXZ(int x, int z) {
        // z is masked to 32 bits so a negative z does not sign-extend over x in the upper half.
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    private static BlockPos cellCorner(BlockPos pos) {
        // Clearing the low two bits rounds down to a multiple of 4, negatives included: -1 becomes
        // -4, and 5 becomes 4.
        return new BlockPos(pos.getX() & ~3, pos.getY() & ~3, pos.getZ() & ~3);
    }

    private static String fileName(int cx, int cz) {
        return "c." + cx + "." + cz + ".nbt";
    }

    private CompoundTag encode(ChunkData chunk) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("cx", chunk.cx);
        tag.putInt("cz", chunk.cz);
        // The file keeps its own Y origin so that a later load with a different range can still
        // place each entry.
        tag.putInt("min_y", storageMinY);
        tag.putInt("height", heightRange);

        ListTag palette = new ListTag();
        // One palette is shared by all columns of this chunk, so a state used in many columns is
        // encoded once.
        Map<BlockState, Integer> paletteIndex = new HashMap<>();
        ListTag columns = new ListTag();
        for (Map.Entry<Integer, BlockState[]> entry : chunk.columns.entrySet()) {
            BlockState[] states = entry.getValue();
            int[] ids = new int[states.length];
            for (int i = 0; i < states.length; i++) {
                BlockState state = states[i];
                if (state == null) {
                    ids[i] = -1;
                    continue;
                }
                Integer id = paletteIndex.get(state);
                if (id == null) {
                    // A state the codec cannot encode is written as "not recorded".
                    Tag encoded = BlockState.CODEC.encodeStart(NbtOps.INSTANCE, state).result().orElse(null);
                    if (encoded != null) {
                        palette.add(encoded);
                        id = palette.size() - 1;
                    } else {
                        id = -1;
                    }
                    // A state the codec rejects is cached as -1 too, so the codec is not retried
                    // for every block of that state.
                    paletteIndex.put(state, id);
                }
                ids[i] = id;
            }
            CompoundTag column = new CompoundTag();
            column.putInt("i", entry.getKey());
            column.putIntArray("s", ids);
            columns.add(column);
        }
        tag.put("palette", palette);
        tag.put("columns", columns);

        ListTag blockEntities = new ListTag();
        for (Map.Entry<BlockPos, CompoundTag> entry : chunk.blockEntities.entrySet()) {
            CompoundTag be = new CompoundTag();
            be.putInt("x", entry.getKey().getX());
            be.putInt("y", entry.getKey().getY());
            be.putInt("z", entry.getKey().getZ());
            be.put("nbt", entry.getValue());
            blockEntities.add(be);
        }
        tag.put("block_entities", blockEntities);

        ListTag biomes = new ListTag();
        for (Map.Entry<BlockPos, ResourceKey<Biome>> entry : chunk.biomes.entrySet()) {
            CompoundTag biome = new CompoundTag();
            biome.putInt("x", entry.getKey().getX());
            biome.putInt("y", entry.getKey().getY());
            biome.putInt("z", entry.getKey().getZ());
            biome.putString("id", entry.getValue().identifier().toString());
            biomes.add(biome);
        }
        tag.put("biomes", biomes);
        return tag;
    }

    private ChunkData decode(CompoundTag tag) {
        ChunkData chunk = new ChunkData(tag.getIntOr("cx", 0), tag.getIntOr("cz", 0));
        // Y in the file is relative to the file's own min_y; it is mapped to this storage's range.
        int fileMinY = tag.getIntOr("min_y", storageMinY);

        ListTag paletteTag = tag.getListOrEmpty("palette");
        BlockState[] palette = new BlockState[paletteTag.size()];
        for (int i = 0; i < palette.length; i++) {
            palette[i] = BlockState.CODEC.parse(NbtOps.INSTANCE, paletteTag.get(i)).result().orElse(null);
        }

        ListTag columns = tag.getListOrEmpty("columns");
        for (int c = 0; c < columns.size(); c++) {
            if (!(columns.get(c) instanceof CompoundTag column)) continue;
            int index = column.getIntOr("i", -1);
            // An index outside 0 to 255 cannot be a column in a chunk and is dropped.
            if (index < 0 || index > 255) continue;
            int[] ids = column.getIntArray("s").orElse(new int[0]);
            for (int i = 0; i < ids.length; i++) {
                int y = fileMinY + i;
                // Entries naming no palette entry, a state that failed to parse, or a Y outside
                // the current range are skipped. For file min_y -64 and storage min_y 0, i = 70
                // gives y = 6 and slot 6, while i below 64 is dropped.
                if (ids[i] < 0 || ids[i] >= palette.length || palette[ids[i]] == null || !inRange(y)) continue;
                chunk.columns.computeIfAbsent(index, k -> new BlockState[heightRange])[y - storageMinY] = palette[ids[i]];
            }
        }

        ListTag blockEntities = tag.getListOrEmpty("block_entities");
        for (int i = 0; i < blockEntities.size(); i++) {
            if (!(blockEntities.get(i) instanceof CompoundTag be)) continue;
            BlockPos pos = new BlockPos(be.getIntOr("x", 0), be.getIntOr("y", 0), be.getIntOr("z", 0));
            // Block entities outside the current Y range are dropped, matching the blocks.
            if (inRange(pos.getY())) {
                chunk.blockEntities.put(pos, be.getCompoundOrEmpty("nbt"));
            }
        }

        // Biome cells are kept without a Y range check, in line with getBiomeKey.
        ListTag biomes = tag.getListOrEmpty("biomes");
        for (int i = 0; i < biomes.size(); i++) {
            if (!(biomes.get(i) instanceof CompoundTag biome)) continue;
            Identifier id = Identifier.tryParse(biome.getStringOr("id", ""));
            // A missing or unparsable id is skipped instead of creating a key for nothing.
            if (id == null) continue;
            BlockPos corner = new BlockPos(biome.getIntOr("x", 0), biome.getIntOr("y", 0), biome.getIntOr("z", 0));
            chunk.biomes.put(corner, ResourceKey.create(Registries.BIOME, id));
        }
        return chunk;
    }

    private void writeAtomically(Path file, CompoundTag tag) throws IOException {
        Files.createDirectories(dir);
        // Writes to a sibling .tmp first, so a reader of the final name sees a whole file or the
        // earlier one.
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        NbtIo.writeCompressed(tag, tmp);
        try {
            // An atomic replace leaves no moment in which the chunk file is missing or partly
            // written.
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            // On a file system without atomic moves, the file is still replaced, though not in one
            // step.
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private void deleteFiles(boolean removeDir) throws IOException {
        // Nothing has been written yet, so there is nothing to remove.
        if (!Files.isDirectory(dir)) return;
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir)) {
            for (Path file : files) {
                Files.deleteIfExists(file);
            }
        }
        // The folder goes only on a full delete; a clear before the first save keeps it for the
        // writes that follow.
        if (removeDir) Files.deleteIfExists(dir);
    }
}
