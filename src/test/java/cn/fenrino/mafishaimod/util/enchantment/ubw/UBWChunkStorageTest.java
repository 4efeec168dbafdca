/*
 * Tests UBWChunkStorage, which keeps captured block states, block-entity NBT and biome keys for a
 * Y range and writes them to files in a folder, both directly and through a TerrainSnapshot that
 * writes into it. The cases cover incremental and full saves read back by a new instance, first
 * capture winning for blocks, block entities and biomes, a new storage ignoring files left in its
 * folder, and an asynchronous delete queued behind a pending save. The helpers build biome keys
 * and holders, named chest NBT, and column keys packed the way forEachXZPosition reports them.
 */
package cn.fenrino.mafishaimod.util.enchantment.ubw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UBWChunkStorageTest {

    private static final ResourceKey<Biome> DESERT = biome("desert");
    private static final ResourceKey<Biome> PLAINS = biome("plains");

    @TempDir
    Path dir;

    private static Holder<Biome> holder(ResourceKey<Biome> key) {
        // Resolves the key to a registered holder; orElseThrow fails the test if the biome is not
        // registered.
        return RegistryAccess.STANDIN.lookupOrThrow(Registries.BIOME).get(key).orElseThrow();
    }

    private static ResourceKey<Biome> biome(String path) {
        return ResourceKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("minecraft", path));
    }

    private static CompoundTag chestNbt(String name) {
        // Only id and CustomName are set; the tests read the name back to tell captures apart.
        CompoundTag nbt = new CompoundTag();
        nbt.putString("id", "minecraft:chest");
        nbt.putString("CustomName", name);
        return nbt;
    }

    private static Set<Long> columns(UBWChunkStorage storage) {
        Set<Long> columns = new HashSet<>();
        // Collects the packed column keys the storage reports, so they can be compared with xz
        // values.
        storage.forEachXZPosition(columns::add);
        return columns;
    }

    private static long xz(int x, int z) {
        // x fills the high 32 bits and z the low 32. Masking z stops a negative z from filling the
        // high half with ones; xz(3, -5) is 3 << 32 | 0xFFFFFFFB.
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    @Test
    void aNewStorageReadsBackWhatWasWritten() {
        // Minimum Y 60 and height 40, the same top of Y 100 that the reloads below keep with 100 -
        // minY.
        UBWChunkStorage storage = new UBWChunkStorage(dir, 60, 40);
        TerrainSnapshot snapshot = new TerrainSnapshot(new BlockPos(0, 63, 0), 80, 1000L, storage);
        // A server level is needed because saveBiomeKey takes the level along with the key.
        ServerLevel level = new MinecraftServer(dir.resolve("world")).overworld();
        BlockPos dirt = new BlockPos(3, 61, -5);          // chunk (0, -1)
        BlockPos air = new BlockPos(3, 62, -5);
        BlockPos chest = new BlockPos(-17, 64, 20);       // chunk (-2, 1)
        snapshot.saveBlock(dirt, Blocks.DIRT.defaultBlockState());
        // Air is saved on purpose, so it must read back as air rather than as nothing.
        snapshot.saveBlock(air, Blocks.AIR.defaultBlockState());
        snapshot.saveBlockEntity(chest, chestNbt("loot"));
        snapshot.saveBiomeKey(dirt, DESERT, level);
        // The first incremental save is joined, so the second save builds on data already on disk.
        storage.saveIncrementalAsync().join();
        // A second, incremental save adds a chunk without losing the first.
        snapshot.saveBlock(chest, Blocks.BEDROCK.defaultBlockState());
        snapshot.saveBiomeKey(new BlockPos(-18, 99, 21), PLAINS, level);
        // The full save through the snapshot must keep the chunk written by the incremental save.
        snapshot.saveAsync().join();

        // Read back with the same range, and with a lower floor (depth fallback): Y stays absolute.
        for (int minY : new int[] {60, 58}) {
            // The height shrinks as the floor drops, so the top stays at Y 100 and stored Y values
            // must not shift.
            UBWChunkStorage reloaded = new UBWChunkStorage(dir, minY, 100 - minY);
            reloaded.loadFromDisk();
            assertSame(Blocks.DIRT.defaultBlockState(), reloaded.getBlockState(dirt));
            assertSame(Blocks.AIR.defaultBlockState(), reloaded.getBlockState(air));
            assertSame(Blocks.BEDROCK.defaultBlockState(), reloaded.getBlockState(chest));
            // Y 63 in the same column was never saved, so the lookup gives null.
            assertNull(reloaded.getBlockState(new BlockPos(3, 63, -5)));
            assertEquals("loot", reloaded.getBlockEntity(chest).getStringOr("CustomName", ""));
            assertNull(reloaded.getBlockEntity(dirt));
            // Biomes are kept per 4x4x4 cell: any position of the cell answers.
            assertEquals(DESERT, reloaded.getBiomeKey(new BlockPos(0, 60, -8)));
            assertEquals(PLAINS, reloaded.getBiomeKey(new BlockPos(-17, 97, 22)));
            assertEquals(Set.of(new BlockPos(0, 60, -8), new BlockPos(-20, 96, 20)),
                    new HashSet<>(reloaded.getBiomePositions()));
            // Only block columns are listed: dirt and air share the column (3, -5), and the biome
            // save at (-18, 21) adds no column of its own.
            assertEquals(Set.of(xz(3, -5), xz(-17, 20)), columns(reloaded));
        }
    }

    @Test
    void theFirstCaptureWins() {
        // Y from 0 with a height of 16.
        UBWChunkStorage storage = new UBWChunkStorage(dir, 0, 16);
        TerrainSnapshot snapshot = new TerrainSnapshot(BlockPos.ZERO, 8, 0L, storage);
        ServerLevel level = new MinecraftServer(dir.resolve("world")).overworld();
        BlockPos pos = new BlockPos(1, 2, 3);
        BlockPos airPos = new BlockPos(1, 3, 3);

        snapshot.saveBlock(pos, Blocks.DIRT.defaultBlockState());
        // The second save at the same position is ignored; the dirt stays.
        snapshot.saveBlock(pos, Blocks.RED_SAND.defaultBlockState());
        snapshot.saveBlock(airPos, Blocks.AIR.defaultBlockState());
        // Air counts as a capture, so the bedrock saved after it is ignored as well.
        snapshot.saveBlock(airPos, Blocks.BEDROCK.defaultBlockState());
        snapshot.saveBlockEntity(pos, chestNbt("first"));
        snapshot.saveBlockEntity(pos, chestNbt("second"));
        snapshot.saveBiome(pos, holder(PLAINS));
        // (2, 3, 2) and (1, 2, 3) both fall in the cell at (0, 0, 0), so desert loses to the
        // plains saved first.
        snapshot.saveBiomeKey(new BlockPos(2, 3, 2), DESERT, level);   // same 4x4x4 cell

        assertSame(Blocks.DIRT.defaultBlockState(), snapshot.getBlock(pos));
        assertSame(Blocks.AIR.defaultBlockState(), snapshot.getBlock(airPos));
        assertNull(snapshot.getBlock(new BlockPos(1, 4, 3)));
        assertEquals("first", snapshot.getBlockEntity(pos).getStringOr("CustomName", ""));
        assertSame(holder(PLAINS), snapshot.getBiome(new BlockPos(0, 0, 0), level));
        // (4, 0, 0) starts the next cell on x, where nothing was saved.
        assertNull(snapshot.getBiome(new BlockPos(4, 0, 0), level));
        // Outside the storage's Y range nothing is recorded.
        snapshot.saveBlock(new BlockPos(1, 16, 3), Blocks.DIRT.defaultBlockState());
        // Y 16 is the first level past minimum 0 plus height 16, so the save was dropped and the
        // read gives null.
        assertNull(snapshot.getBlock(new BlockPos(1, 16, 3)));
    }

    @Test
    void filesLeftByAnEarlierFieldAreNotReadIntoANewOne() {
        UBWChunkStorage earlier = new UBWChunkStorage(dir, 0, 16);
        // The earlier storage writes only the column (40, 40).
        earlier.setBlockState(new BlockPos(40, 5, 40), Blocks.DIRT.defaultBlockState());
        earlier.saveIncrementalAsync().join();

        UBWChunkStorage fresh = new UBWChunkStorage(dir, 0, 16);
        // A new instance starts empty and does not read the folder on its own.
        assertTrue(columns(fresh).isEmpty());
        fresh.setBlockState(new BlockPos(1, 5, 1), Blocks.SAND.defaultBlockState());
        fresh.saveIncrementalAsync().join();

        UBWChunkStorage reloaded = new UBWChunkStorage(dir, 0, 16);
        reloaded.loadFromDisk();
        // Only (1, 1) returns, so the fresh storage's save replaced the files the earlier one
        // left.
        assertEquals(Set.of(xz(1, 1)), columns(reloaded));
    }

    @Test
    void deleteLeavesNothingBehind() {
        // A subfolder is used so the test can check that the whole folder is gone.
        UBWChunkStorage storage = new UBWChunkStorage(dir.resolve("player"), 0, 16);
        BlockState dirt = Blocks.DIRT.defaultBlockState();
        storage.setBlockState(new BlockPos(0, 1, 0), dirt);
        storage.setBlockEntity(new BlockPos(0, 1, 0), chestNbt("x"));
        storage.setBiomeKey(new BlockPos(0, 1, 0), PLAINS);
        storage.saveIncrementalAsync();        // not joined: the delete runs after it
        storage.deleteAllAsync();
        // Blocks until both the queued save and the delete have finished.
        storage.waitForPendingSaves();

        // The folder is removed from disk and the in-memory columns and biome cells are cleared
        // too.
        assertFalse(Files.exists(dir.resolve("player")));
        assertTrue(columns(storage).isEmpty());
        assertTrue(storage.getBiomePositions().isEmpty());
        UBWChunkStorage reloaded = new UBWChunkStorage(dir.resolve("player"), 0, 16);
        reloaded.loadFromDisk();
        // A reload finds nothing, so the pending save did not write anything back after the
        // delete.
        assertTrue(columns(reloaded).isEmpty());
    }
}
