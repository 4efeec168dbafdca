/*
 * Tests UBWTerrainManager's field lifecycle on a host server. A cast records the original blocks,
 * block entities and positions into per-player storage, converts the terrain over ticks to the
 * sword's preset and spawns blades. A second cast restores the originals, removes blades, summons
 * and pickup marks, and clears the saved data, storage folder and client limits. Other cases load
 * finished fields from UBWSavedData at login, grow them around players who walk in, survive a
 * restart, move an inline block list into storage, keep the growth seed, finish without the
 * caster, repeat, and stay in the level cast in. Helpers build the sword, write finished fields,
 * tick until a state is reached and read storage back.
 */
package cn.fenrino.mafishaimod.util.enchantment.ubw;

import static org.junit.jupiter.api.Assertions.*;

import cn.fenrino.mafishaimod.block.ModBlocks;
import cn.fenrino.mafishaimod.block.entity.EnchantmentTableBlockEntity;
import cn.fenrino.mafishaimod.enchantment.ModEnchantments;
import cn.fenrino.mafishaimod.entity.ThrownEnchantedItem;
import cn.fenrino.mafishaimod.network.packet.UBWMeshReadyC2SPacket;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ExampleHost;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A cast is what the UBW mixins' release hook calls: toggleTransformation with the held stack. */
public class UBWTerrainManagerTest {
    /**
     * The dirt sits one below Y 0 and the enchantment table two above, so each test has originals
     * on both sides of the surface to check.
     */
    static final BlockPos DIRT = new BlockPos(0, -1, 0);
    static final BlockPos TABLE = new BlockPos(5, 2, 5);

    @TempDir
    Path world;

    @AfterEach
    void waitForStorageWrites() {
        // Reading a folder that does not exist makes this wait for every queued storage write
        // before the temporary world folder is removed.
        storedOnDisk(world.resolve("none"));
    }

    public static ItemStack ubwSword() {
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        // Unlimited Blade Works at level 1 is the sword's only enchantment.
        enchantments.set(RegistryAccess.STANDIN.lookupOrThrow(Registries.ENCHANTMENT).get(ModEnchantments.UNLIMITED_BLADE_WORKS).orElseThrow(), 1);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        sword.set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
        return sword;
    }

    /** A finished field of radius 4 in the saved data, as the caster's login finds it. */
    public static void savedField(ServerLevel level, UUID caster, BlockPos center) {
        // The storage floor is three below the center, where the preset puts its bedrock, and
        // reaches 100 blocks up.
        TerrainSnapshot field = new TerrainSnapshot(center, 4, 0L,
                new UBWChunkStorage(UBWChunkStorage.getPlayerStoragePath(level, caster), center.getY() - 3, 100));
        // Marked as transformed, so a login treats the field as finished rather than still
        // building.
        field.setTransformed(true);
        // The entry is filed under the caster with the preset name and the sword that cast it.
        UBWSavedData.get(level).saveSnapshot(caster, field, "unlimited_blade_works", ubwSword());
    }

    static void toggle(ExampleHost host, Player caster, boolean untilTransformed) {
        UBWTerrainManager.toggleTransformation(caster, ubwSword(), host.level);
        // Up to 400 server ticks. With untilTransformed it stops once the field is built;
        // otherwise it stops once the caster has no active field, meaning the restore is done.
        for (int i = 0; i < 400 && (untilTransformed ? !UBWTerrainManager.isTransformed(caster) : UBWTerrainManager.hasActiveUBW(caster)); i++) {
            host.tickServer();
        }
    }

    /** Reads a storage folder as a reload does; the read runs after every queued write. */
    static UBWChunkStorage storedOnDisk(Path folder) {
        // A floor of -10 and a height of 100 cover every Y these tests check, from -3 to 2.
        UBWChunkStorage storage = new UBWChunkStorage(folder, -10, 100);
        storage.loadFromDisk();
        return storage;
    }

    static Path folder(ExampleHost host, UUID caster) {
        return UBWChunkStorage.getPlayerStoragePath(host.level, caster);
    }

    static void placeOriginals(ExampleHost host) {
        host.player.setItemSlot(EquipmentSlot.MAINHAND, ubwSword());
        host.level.setBlock(DIRT, Blocks.DIRT.defaultBlockState(), 3);
        host.level.setBlock(TABLE, ModBlocks.ENCHANTMENT_TABLE.get().defaultBlockState(), 3);
        ((EnchantmentTableBlockEntity) host.level.getBlockEntity(TABLE)).getContainer().setItem(0, new ItemStack(Items.STICK));
        // Day time 1234 is checked again after the restore.
        host.level.setDayTime(1234);
    }

    /** The stand-in world is empty: a floor under and around the field, where blades land when the restore takes their ground away. */
    static void groundUnderTheField(ExampleHost host) {
        // A dirt floor at y -4, one below the preset's bedrock, spans x and z from -85 to 85, 171
        // blocks a side.
        for (int x = -85; x <= 85; x++) {
            for (int z = -85; z <= 85; z++) {
                host.level.setBlock(new BlockPos(x, -4, z), Blocks.DIRT.defaultBlockState(), 3);
            }
        }
    }

    static void assertOriginalsBack(ExampleHost host) {
        assertSame(Blocks.DIRT.defaultBlockState(), host.level.getBlockState(DIRT));
        // Two below the dirt is y -3, air before the cast and bedrock during the field.
        assertTrue(host.level.getBlockState(DIRT.offset(0, -2, 0)).isAir());
        assertTrue(((EnchantmentTableBlockEntity) host.level.getBlockEntity(TABLE)).getContainer().getItem(0).is(Items.STICK));
        assertEquals(1234, host.level.getDayTime());
    }

    @Test
    void castingRebuildsTheDiskAndRecordsTheOriginals() {
        ExampleHost host = ExampleHost.get().startServer(world);
        placeOriginals(host);
        UBWClientState.clearActiveField();
        // Called directly rather than through toggle, so the state is checked right after the
        // call, before any tick.
        UBWTerrainManager.toggleTransformation(host.player, ubwSword(), host.level);
        assertTrue(UBWClientState.isInBoundedField());
        // The cast sets the day time to 12500 at once.
        assertEquals(12500, host.level.getDayTime());

        toggle(host, host.player, true);
        // the sword's preset: bedrock at baseY-3, red sandstone, red sand on top; the biome at every Y
        assertSame(Blocks.BEDROCK.defaultBlockState(), host.level.getBlockState(new BlockPos(80, -3, 0)));
        // The surface height is not fixed, so the scan goes down from y 2 to the first non-air
        // block.
        int top = 2;
        while (top > -3 && host.level.getBlockState(new BlockPos(0, top, 0)).isAir()) top--;
        assertSame(Blocks.RED_SAND.defaultBlockState(), host.level.getBlockState(new BlockPos(0, top, 0)));
        assertSame(Blocks.RED_SANDSTONE.defaultBlockState(), host.level.getBlockState(new BlockPos(0, top - 1, 0)));
        // The table's block entity is gone, and x 100 is outside the built disk.
        assertTrue(host.level.getBlockEntity(TABLE) == null && host.level.getBlockState(new BlockPos(100, -3, 0)).isAir());
        // Checking at y 200 shows the biome is set over the whole height.
        assertEquals("minecraft:desert", host.level.getBiome(new BlockPos(0, 200, 0)).getRegisteredName());
        List<ThrownEnchantedItem> blades = host.level.getEntitiesOfClass(ThrownEnchantedItem.class, host.player.getBoundingBox().inflate(100));
        // More than 100 blades, each a UBW blade owned by the casting player.
        assertTrue(blades.size() > 100 && blades.get(0).isUbwBlade() && blades.get(0).getOwner() == host.player);
        UBWSavedData saved = UBWSavedData.get(host.level);
        assertTrue(saved.isTransformed(host.player.getUUID()) && "unlimited_blade_works".equals(saved.getPresetName(host.player.getUUID())));
        // Storage kept the original dirt and the air at y -3 that the bedrock replaced.
        UBWChunkStorage stored = storedOnDisk(folder(host, host.player.getUUID()));
        assertSame(Blocks.DIRT.defaultBlockState(), stored.getBlockState(DIRT));
        assertTrue(stored.getBlockState(DIRT.offset(0, -2, 0)).isAir());
    }

    @Test
    void aPlayerWalkingIntoAFinishedFieldIsLimitedAndTheFieldGrowsAroundThem() {
        ExampleHost host = ExampleHost.get().startServer(world);
        // A second player is the caster, so the host player can walk in as a visitor.
        ServerPlayer caster = new ServerPlayer(host.level, "Caster");
        host.level.addFreshEntity(caster);
        savedField(host.level, caster.getUUID(), new BlockPos(300, 0, 0));
        // The login event loads the saved field at x 300 for the caster.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(caster));
        // x 330 is 30 blocks from the saved center, well outside the saved radius of 4.
        BlockPos original = new BlockPos(330, 1, 2);
        host.level.setBlock(original, Blocks.DIRT.defaultBlockState(), 3);
        UBWClientState.clearActiveField();

        host.player.teleportTo(330, 0, 0);
        // One tick is enough for the visitor to be limited and the field to grow around them.
        host.tickServer();
        assertTrue(UBWClientState.isInBoundedField());
        assertSame(Blocks.BEDROCK.defaultBlockState(), host.level.getBlockState(new BlockPos(330, -3, 2)));
        assertTrue(host.level.getBlockState(original).isAir());
        // The save event flushes storage, which must hold the dirt captured before the growth
        // replaced it.
        NeoForge.EVENT_BUS.post(new LevelEvent.Save(host.level));
        assertSame(Blocks.DIRT.defaultBlockState(), storedOnDisk(folder(host, caster.getUUID())).getBlockState(original));
    }

    @Test
    void castingAgainRestoresTheOriginalsAndClearsTheField() {
        ExampleHost host = ExampleHost.get().startServer(world);
        placeOriginals(host);
        groundUnderTheField(host);
        ArmorStand summoned = EntityType.ARMOR_STAND.create(host.level, EntitySpawnReason.LOAD);
        // The ubw_caster tag in persistent data ties the stand to this caster, and the restore
        // must remove it.
        summoned.getPersistentData().putString("ubw_caster", host.player.getUUID().toString());
        host.level.addFreshEntity(summoned);
        toggle(host, host.player, true);
        ItemStack picked = ubwSword();
        // A marked pickup in the inventory must lose its mark during the restore.
        UBWTerrainManager.markAsUBWPickup(picked);
        host.player.getInventory().add(picked);

        toggle(host, host.player, false);
        assertOriginalsBack(host);
        // The biome at the center goes back to plains.
        assertEquals("minecraft:plains", host.level.getBiome(BlockPos.ZERO).getRegisteredName());
        assertTrue(host.level.getEntitiesOfClass(ThrownEnchantedItem.class, host.player.getBoundingBox().inflate(300)).isEmpty());
        assertTrue(summoned.isRemoved());
        for (int i = 0; i < host.player.getInventory().getContainerSize(); i++) {
            assertFalse(UBWTerrainManager.isUBWPickup(host.player.getInventory().getItem(i)));
        }
        assertFalse(UBWSavedData.get(host.level).hasSnapshot(host.player.getUUID()));
        // Waits for queued writes before checking that the folder was deleted.
        storedOnDisk(world.resolve("none"));
        assertFalse(Files.exists(folder(host, host.player.getUUID())));
        // The client limit outlasts the restore for a while and ends within 60 ticks.
        assertTrue(UBWClientState.isInBoundedField());
        for (int i = 0; i < 60; i++) host.tickServer();
        assertFalse(UBWClientState.isInBoundedField());
    }

    @Test
    void theClientFieldLimitsRenderDistanceAndTheMeshReportLiftsTheCooldown() {
        ExampleHost host = ExampleHost.get().startServer(world);
        host.player.setItemSlot(EquipmentSlot.MAINHAND, ubwSword());
        UBWClientState.clearActiveField();
        // The player's own render distance, which must come back once the field ends.
        int own = Minecraft.getInstance().options.renderDistance().get();
        savedField(host.level, host.player.getUUID(), new BlockPos(1000, 0, 0));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(host.player));
        // Logging in to a finished field sets the render distance to 4.
        assertEquals(4, Minecraft.getInstance().options.renderDistance().get());

        toggle(host, host.player, false);
        for (int i = 0; i < 60; i++) host.tickServer();
        assertEquals(own, Minecraft.getInstance().options.renderDistance().get());
        // Ending the field leaves the sword on cooldown.
        assertTrue(host.player.getCooldowns().isOnCooldown(ubwSword()));
        // Within 20 client ticks the client reports its mesh as ready, and that packet lifts the
        // cooldown.
        for (int i = 0; i < 20; i++) host.tickClient();
        assertInstanceOf(UBWMeshReadyC2SPacket.class, PacketDistributor.DELIVERED.get(PacketDistributor.DELIVERED.size() - 1));
        assertFalse(host.player.getCooldowns().isOnCooldown(ubwSword()));
    }

    /** A restart is a new server on the same folder; the same player logs in again. */
    @Test
    void afterARestartTheFieldComesBackAndIsRestored() {
        UUID id = UUID.randomUUID();
        // A fixed id lets the restarted server log in the same player.
        ExampleHost host = ExampleHost.get().startServer(world, id);
        placeOriginals(host);
        toggle(host, host.player, true);
        host.stopServer();
        // Clearing client state first proves the bounded field comes back from the saved data
        // after the restart.
        UBWClientState.clearActiveField();

        host = ExampleHost.get().startServer(world, id);
        assertTrue(UBWTerrainManager.isTransformed(host.player) && UBWClientState.isInBoundedField());
        toggle(host, host.player, false);
        assertOriginalsBack(host);
    }

    @Test
    void aLegacyEntryWithBlockListsMigratesIntoAStorage() throws IOException {
        UUID id = UUID.randomUUID();
        ExampleHost host = ExampleHost.get().startServer(world, id);
        savedField(host.level, id, new BlockPos(1000, 0, 0));
        host.stopServer();
        // The saved data file is edited on disk while the server is stopped.
        Path file = world.resolve("data").resolve("mafishaimod_ubw_terrain.dat");
        CompoundTag root = NbtIo.readCompressed(file);
        CompoundTag block = new CompoundTag();
        block.put("pos", BlockPos.CODEC.encodeStart(NbtOps.INSTANCE, DIRT).getOrThrow());
        block.put("state", BlockState.CODEC.encodeStart(NbtOps.INSTANCE, Blocks.DIRT.defaultBlockState()).getOrThrow());
        ListTag blocks = new ListTag();
        blocks.add(block);
        ((CompoundTag) root.getCompoundOrEmpty("data").getListOrEmpty("player_snapshots").get(0)).getCompoundOrEmpty("snapshot").put("blocks", blocks);
        NbtIo.writeCompressed(root, file);

        host = ExampleHost.get().startServer(world, id);
        // After startup the snapshot has no such data left and the dirt is in the player's storage
        // folder.
        assertFalse(UBWSavedData.get(host.level).getSnapshotData(id).hasLegacyData());
        assertSame(Blocks.DIRT.defaultBlockState(), storedOnDisk(folder(host, id)).getBlockState(DIRT));
        toggle(host, host.player, false);
        // The field is at x 1000, yet the restore still writes the migrated dirt back at its own
        // position.
        assertSame(Blocks.DIRT.defaultBlockState(), host.level.getBlockState(DIRT));
    }

    /** The completed field keeps its seed, so after a re-login the growth still knows the columns it converted. */
    @Test
    void aReloginKeepsTheSeedTheFieldWasBuiltWith() {
        ExampleHost host = ExampleHost.get().startServer(world);
        // A few ticks before the cast, so the field is built on a running level.
        for (int i = 0; i < 5; i++) host.tickServer();
        toggle(host, host.player, true);
        // x 88 is past the built edge near x 80, so the field grows around the player.
        host.player.teleportTo(88, 0, 0);
        for (int i = 0; i < 3; i++) host.tickServer();
        Map<BlockPos, BlockState> grown = new HashMap<>();
        // Records x 81 to 96 and y -3 to 3 on z 0, the columns the growth converted.
        for (int x = 81; x <= 96; x++) {
            for (int y = -3; y <= 3; y++) grown.put(new BlockPos(x, y, 0), host.level.getBlockState(new BlockPos(x, y, 0)));
        }
        // Bedrock at x 96 shows the growth reached that far before the re-login.
        assertSame(Blocks.BEDROCK.defaultBlockState(), grown.get(new BlockPos(96, -3, 0)));

        NeoForge.EVENT_BUS.post(new LevelEvent.Save(host.level));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(host.player));
        for (int i = 0; i < 3; i++) host.tickServer();
        // After the save, a new login and three more ticks, every recorded block must be
        // unchanged.
        grown.forEach((pos, state) -> assertSame(state, host.level.getBlockState(pos), pos.toString()));
    }

    @Test
    void aFieldCompletesWhenItsCasterHasLeftTheLevel() {
        ExampleHost host = ExampleHost.get().startServer(world);
        UBWTerrainManager.toggleTransformation(host.player, ubwSword(), host.level);
        host.tickServer();
        // The caster is discarded one tick after the cast, while the field is still building.
        host.player.discard();
        for (int i = 0; i < 400 && !UBWTerrainManager.isTransformed(host.player); i++) host.tickServer();
        // The field completes anyway, both in the manager and in the saved data.
        assertTrue(UBWTerrainManager.isTransformed(host.player));
        assertTrue(UBWSavedData.get(host.level).isTransformed(host.player.getUUID()));
    }

    @Test
    void aPlayerLimitedByAnEndedFieldIsLimitedAgainByTheNextOne() {
        ExampleHost host = ExampleHost.get().startServer(world);
        ServerPlayer caster = new ServerPlayer(host.level, "Caster");
        host.level.addFreshEntity(caster);
        UBWClientState.clearActiveField();
        // Two rounds with the same caster and center; the second field must limit the visitor just
        // as the first did.
        for (int field = 0; field < 2; field++) {
            savedField(host.level, caster.getUUID(), new BlockPos(300, 0, 0));
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(caster));
            // x 300, z 90 is 90 blocks from the center along z and still counts as inside the
            // field.
            host.player.teleportTo(300, 0, 90);
            host.tickServer();
            assertTrue(UBWClientState.isInBoundedField(), "field " + field);
            // The visitor moves back to the origin before the field ends, away from its terrain.
            host.player.teleportTo(0, 0, 0);
            toggle(host, caster, false);
            // Sixty ticks are enough for the ended field's client limit to clear before the next
            // round.
            for (int i = 0; i < 60; i++) host.tickServer();
            assertFalse(UBWClientState.isInBoundedField());
        }
    }

    @Test
    void aFieldGrowsOnlyInTheLevelItWasCastIn() {
        ExampleHost host = ExampleHost.get().startServer(world);
        ServerPlayer caster = new ServerPlayer(host.level, "Caster");
        host.level.addFreshEntity(caster);
        savedField(host.level, caster.getUUID(), new BlockPos(300, 0, 0));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(caster));
        // A nether level on the same server, with its own folder beside the world.
        ServerLevel nether = new ServerLevel(host.server, ResourceKey.create(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension")), Identifier.withDefaultNamespace("the_nether")), world.resolve("DIM-1"));
        ServerPlayer visitor = new ServerPlayer(nether, "Visitor");
        // The visitor stands where the host player stood in the growth test, at the same
        // coordinates but in the nether.
        visitor.setPos(330, 0, 0);
        nether.addFreshEntity(visitor);
        BlockPos original = new BlockPos(330, 1, 2);
        nether.setBlock(original, Blocks.DIRT.defaultBlockState(), 3);

        // Only the nether is ticked; the field belongs to the overworld, so the dirt stays.
        UBWTerrainManager.tick(nether);
        assertSame(Blocks.DIRT.defaultBlockState(), nether.getBlockState(original));
    }
}
