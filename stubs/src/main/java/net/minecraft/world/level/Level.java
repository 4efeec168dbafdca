// Stand-in for Minecraft's Level (the game is not available here): only what this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Blocks, biomes, block entities, entities and time live in a store that a ServerLevel and the
 * ClientLevel made from it share; played sounds are recorded per level.
 */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension")),
                    Identifier.withDefaultNamespace("overworld"));
    /**
     * Every dimension gets this same range here, from y -64 up to 319; Minecraft takes the minimum
     * height and the height from the dimension type.
     */
    private static final int MIN_Y = -64;
    private static final int HEIGHT = 384;

    public final RandomSource random = RandomSource.create();
    /** Stand-in record of every playSound call on this level. */
    public final List<PlayedSound> playedSounds = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();

    private final Store store;

    public record PlayedSound(SoundEvent sound) {
    }

    private static final class Store {
        final ResourceKey<Level> dimension;
        final Map<Long, ChunkAccess> chunks = new HashMap<>();
        final Map<Integer, Entity> entities = new LinkedHashMap<>();
        long gameTime;
        long dayTime;
        Holder<Biome> defaultBiome;

        Store(ResourceKey<Level> dimension) {
            this.dimension = dimension;
        }
    }

    protected Level(ResourceKey<Level> dimension) {
        this.store = new Store(dimension);
    }

    /** A level that sees the same blocks, biomes, entities and time as {@code shared}. */
    protected Level(Level shared) {
        this.store = shared.store;
    }

    public abstract boolean isClientSide();

    public ResourceKey<Level> dimension() {
        return store.dimension;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.STANDIN;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    // ---- time ----

    public long getGameTime() {
        return store.gameTime;
    }

    public long getDayTime() {
        return store.dayTime;
    }

    public void setDayTime(long time) {
        store.dayTime = time;
    }

    /** Stand-in helper for the host: one tick of game and day time. */
    public void advanceTime() {
        store.gameTime++;
        store.dayTime++;
    }

    // ---- blocks and biomes ----

    public int getMinY() {
        return MIN_Y;
    }

    public int getMaxY() {
        return MIN_Y + HEIGHT - 1;
    }

    private boolean isOutsideBuildHeight(int y) {
        return y < getMinY() || y > getMaxY();
    }

    protected ChunkAccess getChunk(int chunkX, int chunkZ) {
        long key = ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
        // Any chunk that is asked for is made on the spot with the plains default biome; Minecraft
        // loads or generates chunks instead.
        return store.chunks.computeIfAbsent(key, k -> new ChunkAccess(chunkX, chunkZ, getMinY(), HEIGHT, defaultBiome()));
    }

    private Holder<Biome> defaultBiome() {
        if (store.defaultBiome == null) {
            store.defaultBiome = registryAccess().lookupOrThrow(Registries.BIOME)
                    .get(ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("plains")))
                    .orElseThrow();
        }
        return store.defaultBiome;
    }

    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) return Blocks.AIR.defaultBlockState();
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockState(pos);
    }

    /** No spawn protection or world border in the stand-in: every position may be changed. */
    public boolean mayInteract(Entity entity, BlockPos pos) {
        return true;
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    /**
     * Stores the state. A state whose block has a block entity gets a new one; a replaced block's
     * block entity goes with its contents.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // flags is ignored here, so no neighbour updates, block callbacks or client sync follow;
        // in Minecraft the flags choose which of these happen.
        if (isOutsideBuildHeight(pos.getY())) return false;
        ChunkAccess chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        BlockState old = chunk.getBlockState(pos);
        if (old == state) return false;
        chunk.setBlockState(pos, state);
        BlockPos key = pos.immutable();
        // Even a new state of the same block drops and remakes the block entity here; Minecraft
        // keeps the block entity while the block stays the same.
        chunk.removeBlockEntity(key);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity be = entityBlock.newBlockEntity(key, state);
            if (be != null) {
                chunk.setBlockEntity(key, be);
            }
        }
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) return null;
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockEntity(pos);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        int y = Math.max(getMinY(), Math.min(getMaxY(), pos.getY()));
        // Reads the 4x4x4 cell that holds the position directly; Minecraft's biome manager picks
        // among nearby cells with a seeded jitter.
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getNoiseBiome(pos.getX() >> 2, y >> 2, pos.getZ() >> 2);
    }

    /**
     * Walks the segment in small steps and stops at the first non-air block (every block is a
     * full cube here); a miss ends at the segment's end.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        // Samples every 0.05 blocks, so a segment of length 1 gives 20 steps and 21 points;
        // Minecraft walks each block boundary the ray crosses.
        int steps = Math.max(1, (int) Math.ceil(length / 0.05));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.add(delta.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(p);
            if (pos.equals(last)) continue;
            last = pos;
            if (!getBlockState(pos).isAir()) {
                return new BlockHitResult(p, faceHit(p, pos, delta), pos, false);
            }
        }
        return BlockHitResult.miss(to, nearest(delta), BlockPos.containing(to));
    }

    private static Direction nearest(Vec3 v) {
        Direction best = Direction.NORTH;
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : Direction.values()) {
            double dot = v.x * d.getStepX() + v.y * d.getStepY() + v.z * d.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    private static Direction faceHit(Vec3 p, BlockPos pos, Vec3 delta) {
        double fx = p.x - pos.getX(), fy = p.y - pos.getY(), fz = p.z - pos.getZ();
        double[] d = {fx, 1 - fx, fy, 1 - fy, fz, 1 - fz};
        Direction[] faces = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
        int best = 0;
        for (int i = 1; i < 6; i++) if (d[i] < d[best]) best = i;
        return faces[best];
    }

    // ---- entities ----

    /**
     * Posts EntityJoinLevelEvent first; a cancelled event, or another entity with the same UUID
     * already here, keeps the entity out.
     */
    public boolean addFreshEntity(Entity entity) {
        for (Entity other : store.entities.values()) {
            if (other != entity && other.getUUID().equals(entity.getUUID())) return false;
        }
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        store.entities.put(entity.getId(), entity);
        return true;
    }

    /** Stand-in helper: Entity.remove/discard takes the entity out of its level through this. */
    public void removeEntity(Entity entity) {
        store.entities.remove(entity.getId(), entity);
    }

    /** Stand-in helper: every entity in the level, in the order they were added. */
    public List<Entity> getAllEntities() {
        return new ArrayList<>(store.entities.values());
    }

    public Entity getEntity(int id) {
        return store.entities.get(id);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e != except && e.getBoundingBox().intersects(box)) out.add(e);
        }
        return out;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : store.entities.values()) {
            if (e instanceof Player p) out.add(p);
        }
        return out;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) {
            if (p.getUUID().equals(uuid)) return p;
        }
        return null;
    }

    // ---- sounds and events ----

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        // This and the three overloads below keep only the sound and drop the position, volume,
        // pitch and excluded entity; Minecraft sends the sound to nearby players.
        playedSounds.add(new PlayedSound(sound));
    }

    public void playSound(Entity except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source,
                          float volume, float pitch) {
        playedSounds.add(new PlayedSound(sound.value()));
    }

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(new PlayedSound(sound));
    }

    public void playSound(Entity except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(new PlayedSound(sound));
    }

    /**
     * Does nothing here; in Minecraft the event reaches listeners such as sculk sensors.
     */
    public void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {
    }
}
