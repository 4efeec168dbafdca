// Stand-in for Minecraft's Entity (the game is not available here): only what this mod calls.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    public int tickCount;
    public double xo;
    public double yo;
    public double zo;
    public float yRotO;
    public float xRotO;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private AABB bb;
    protected boolean onGround;
    public boolean noPhysics;
    private boolean noGravity;
    private boolean removed;
    private boolean shiftKeyDown;
    private CompoundTag persistentData;
    private Component customName;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.bb = this.makeBoundingBox();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    // ---- identity ----

    public EntityType<?> getType() {
        return this.type;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public boolean is(Entity other) {
        return this == other;
    }

    public Level level() {
        return this.level;
    }

    public RegistryAccess registryAccess() {
        return this.level.registryAccess();
    }

    public DamageSources damageSources() {
        return this.level.damageSources();
    }

    // ---- names ----

    public boolean hasCustomName() {
        return this.customName != null;
    }

    public Component getCustomName() {
        return this.customName;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    // ---- position, motion, rotation ----

    public Vec3 position() {
        return this.position;
    }

    public double getX() {
        return this.position.x;
    }

    public double getY() {
        return this.position.y;
    }

    public double getZ() {
        return this.position.z;
    }

    public double getY(double scale) {
        return this.position.y + this.getBbHeight() * scale;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(this.getX(), this.getY(), this.getZ());
    }

    public void setPos(double x, double y, double z) {
        this.setPosRaw(x, y, z);
    }

    public void setPos(Vec3 pos) {
        this.setPos(pos.x, pos.y, pos.z);
    }

    public void setPosRaw(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = this.makeBoundingBox();
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.setYRot(yRot);
        this.setXRot(xRot);
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public boolean teleportTo(double x, double y, double z) {
        this.moveTo(x, y, z, this.getYRot(), this.getXRot());
        return true;
    }

    public Vec3 getPosition(float partialTick) {
        double x = this.xo + (this.getX() - this.xo) * partialTick;
        double y = this.yo + (this.getY() - this.yo) * partialTick;
        double z = this.zo + (this.getZ() - this.zo) * partialTick;
        return new Vec3(x, y, z);
    }

    public Vec3 getDeltaMovement() {
        return this.deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.setDeltaMovement(new Vec3(x, y, z));
    }

    public void push(double x, double y, double z) {
        this.setDeltaMovement(this.deltaMovement.add(x, y, z));
    }

    public float getYRot() {
        return this.yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return this.xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getYHeadRot() {
        return this.getYRot();
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? this.getYRot() : this.yRotO + (this.getYRot() - this.yRotO) * partialTick;
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? this.getXRot() : this.xRotO + (this.getXRot() - this.xRotO) * partialTick;
    }

    public Vec3 getLookAngle() {
        return this.getViewVector(1.0F);
    }

    public Vec3 getViewVector(float partialTick) {
        return this.calculateViewVector(this.getViewXRot(partialTick), this.getViewYRot(partialTick));
    }

    /** Unit vector for a pitch (positive looks down) and a yaw (0 looks along +Z, 90 along -X), in degrees. */
    public final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosYaw = Math.cos(yaw);
        double sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch);
        double sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public boolean isNoGravity() {
        return this.noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return this.isNoGravity() ? 0.0 : this.getDefaultGravity();
    }

    protected void applyGravity() {
        double gravity = this.getGravity();
        if (gravity != 0.0) {
            this.setDeltaMovement(this.deltaMovement.add(0.0, -gravity, 0.0));
        }
    }

    public boolean onGround() {
        return this.onGround;
    }

    // ---- size ----

    public float getBbWidth() {
        return this.type.getWidth();
    }

    public float getBbHeight() {
        return this.type.getHeight();
    }

    public float getEyeHeight() {
        return this.type.getEyeHeight();
    }

    public double getEyeY() {
        return this.getY() + this.getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(this.getX(), this.getEyeY(), this.getZ());
    }

    public Vec3 getEyePosition(float partialTick) {
        Vec3 pos = this.getPosition(partialTick);
        return new Vec3(pos.x, pos.y + this.getEyeHeight(), pos.z);
    }

    public AABB getBoundingBox() {
        return this.bb;
    }

    protected AABB makeBoundingBox() {
        double half = this.getBbWidth() / 2.0;
        double x = this.position.x;
        double y = this.position.y;
        double z = this.position.z;
        return new AABB(x - half, y, z - half, x + half, y + this.getBbHeight(), z + half);
    }

    public double distanceTo(Entity other) {
        return Math.sqrt(this.distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return this.distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return this.distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.getX() - x;
        double dy = this.getY() - y;
        double dz = this.getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- state ----

    public boolean isAlive() {
        return !this.removed;
    }

    public boolean isRemoved() {
        return this.removed;
    }

    public void discard() {
        this.remove();
    }

    /** Takes the entity out of the world: marks it removed and drops it from its level's entity map. */
    protected void remove() {
        if (!this.removed) {
            this.removed = true;
            this.level.removeEntity(this);
        }
    }

    public void kill(ServerLevel level) {
        // The level argument is ignored and this does the same as discard; the game records a
        // killed removal reason, distinct from a discarded one, and sends a death game event.
        this.discard();
    }

    /** The block looked at within the distance (from the eyes along the view), or a miss at its end. */
    public HitResult pick(double distance, float partialTick, boolean hitFluids) {
        Vec3 eye = this.getEyePosition(partialTick);
        Vec3 end = eye.add(this.getViewVector(partialTick).scale(distance));
        return this.level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                hitFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    public boolean isAlliedTo(Entity other) {
        // Always false, as there are no teams here; the game's Entity compares the two entities'
        // scoreboard teams.
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isShiftKeyDown() {
        return this.shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean shouldRender(double x, double y, double z) {
        // Always true whatever the distance, where the game compares the distance with the
        // entity's view range.
        return true;
    }

    public boolean shouldBeSaved() {
        // True exactly while not removed; the game still saves entities removed by chunk unloading
        // and does not save passengers this way.
        return !this.removed;
    }

    public boolean isInWater() {
        // Only the single block at the feet is checked, and only the plain water block counts,
        // while the game tracks fluid contact over the whole box each tick, waterlogged blocks
        // included.
        BlockState state = this.level.getBlockState(this.blockPosition());
        return state.is(Blocks.WATER);
    }

    public boolean isInWaterOrRain() {
        // Rain and bubble columns are not counted here, unlike the game.
        return this.isInWater();
    }

    public CompoundTag getPersistentData() {
        if (this.persistentData == null) {
            this.persistentData = new CompoundTag();
        }
        return this.persistentData;
    }

    public void playerTouch(Player player) {
    }

    // ---- sound ----

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // There is no silent flag here, so the sound always plays; the game plays nothing for a
        // silent entity.
        this.level.playSound(null, this.getX(), this.getY(), this.getZ(), sound, this.getSoundSource(), volume, pitch);
    }

    // ---- damage ----

    /** Server: {@link #hurtServer}; client: nothing happens. */
    public boolean hurtOrSimulate(DamageSource source, float amount) {
        if (this.level instanceof ServerLevel serverLevel) {
            return this.hurtServer(serverLevel, source, amount);
        }
        return false;
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float yOffset) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, this.getX(), this.getY() + yOffset, this.getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    // ---- ticking and movement ----

    public void tick() {
        this.baseTick();
    }

    public void baseTick() {
        // Only the previous position, rotation and tick count are updated here; in the game the
        // level sets these before calling tick, and baseTick handles fire, fluids and portals
        // instead.
        this.xo = this.getX();
        this.yo = this.getY();
        this.zo = this.getZ();
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
        this.tickCount++;
    }

    /**
     * Moves by the given offset. With physics on, blocks that block motion (every block a full cube; water excepted) stop the box, axis by axis
     * (Y, then X, then Z); a stopped downward move sets onGround.
     */
    public void move(MoverType type, Vec3 movement) {
        if (this.noPhysics) {
            this.setPos(this.getX() + movement.x, this.getY() + movement.y, this.getZ() + movement.z);
            return;
        }
        // Every blocking block counts as a full cube and nothing steps up onto ledges, unlike the
        // game, which collides against each block's real shape.
        AABB box = this.getBoundingBox();
        double dy = this.collideAxis(box, 1, movement.y);
        box = box.move(0.0, dy, 0.0);
        double dx = this.collideAxis(box, 0, movement.x);
        box = box.move(dx, 0.0, 0.0);
        double dz = this.collideAxis(box, 2, movement.z);
        this.onGround = movement.y < 0.0 && dy != movement.y;
        this.setPos(this.getX() + dx, this.getY() + dy, this.getZ() + dz);
        Vec3 motion = this.getDeltaMovement();
        if (dx != movement.x || dy != movement.y || dz != movement.z) {
            this.setDeltaMovement(dx != movement.x ? 0.0 : motion.x, dy != movement.y ? 0.0 : motion.y, dz != movement.z ? 0.0 : motion.z);
        }
    }

    private double collideAxis(AABB box, int axis, double distance) {
        if (distance == 0.0) {
            return 0.0;
        }
        double eps = 1.0E-7;
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        double[] lo = min.clone();
        double[] hi = max.clone();
        if (distance > 0) {
            hi[axis] += distance;
        } else {
            lo[axis] += distance;
        }
        double result = distance;
        for (int x = (int) Math.floor(lo[0] + eps); x <= (int) Math.floor(hi[0] - eps); x++) {
            for (int y = (int) Math.floor(lo[1] + eps); y <= (int) Math.floor(hi[1] - eps); y++) {
                for (int z = (int) Math.floor(lo[2] + eps); z <= (int) Math.floor(hi[2] - eps); z++) {
                    if (!blocksMovement(this.level.getBlockState(new BlockPos(x, y, z)))) {
                        continue;
                    }
                    double[] cell = {x, y, z};
                    if (distance > 0) {
                        double gap = cell[axis] - max[axis];
                        if (gap >= -eps) {
                            result = Math.min(result, Math.max(0.0, gap));
                        }
                    } else {
                        double gap = cell[axis] + 1.0 - min[axis];
                        if (gap <= eps) {
                            result = Math.max(result, Math.min(0.0, gap));
                        }
                    }
                }
            }
        }
        return result;
    }

    /** Stand-in helper: true when no block that stops movement overlaps the box. */
    protected boolean isFreeOfBlocks(AABB box) {
        for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y <= (int) Math.floor(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ); z++) {
                    if (blocksMovement(this.level.getBlockState(new BlockPos(x, y, z)))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static boolean blocksMovement(BlockState state) {
        return state.blocksMotion() && !state.is(Blocks.WATER);
    }

    // ---- save / load ----

    /** Writes everything but the type id: position, motion, rotation, UUID, name, flags, persistent data, then the subclass data. */
    public void saveWithoutId(ValueOutput output) {
        // These keys differ from the game's save format, which stores Pos, Motion and Rotation as
        // lists and the custom name as a text component, so the two formats are not
        // interchangeable.
        output.putDouble("PosX", this.getX());
        output.putDouble("PosY", this.getY());
        output.putDouble("PosZ", this.getZ());
        output.putDouble("MotionX", this.deltaMovement.x);
        output.putDouble("MotionY", this.deltaMovement.y);
        output.putDouble("MotionZ", this.deltaMovement.z);
        output.putFloat("Yaw", this.getYRot());
        output.putFloat("Pitch", this.getXRot());
        output.putBoolean("OnGround", this.onGround);
        output.store("UUID", UUIDUtil.CODEC, this.uuid);
        if (this.customName != null) {
            output.putString("CustomName", this.customName.getString());
        }
        if (this.noGravity) {
            output.putBoolean("NoGravity", true);
        }
        if (this.persistentData != null) {
            output.store("NeoForgeData", CompoundTag.CODEC, this.persistentData.copy());
        }
        this.addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        // Missing keys fall back to zero and the position is not checked for being finite, whereas
        // the game rejects a non-finite position with an exception.
        double x = input.getDoubleOr("PosX", 0.0);
        double y = input.getDoubleOr("PosY", 0.0);
        double z = input.getDoubleOr("PosZ", 0.0);
        this.setDeltaMovement(input.getDoubleOr("MotionX", 0.0), input.getDoubleOr("MotionY", 0.0), input.getDoubleOr("MotionZ", 0.0));
        this.moveTo(x, y, z, input.getFloatOr("Yaw", 0.0F), input.getFloatOr("Pitch", 0.0F));
        this.onGround = input.getBooleanOr("OnGround", false);
        input.read("UUID", UUIDUtil.CODEC).ifPresent(id -> this.uuid = id);
        String name = input.getStringOr("CustomName", "");
        this.customName = name.isEmpty() ? null : Component.literal(name);
        this.noGravity = input.getBooleanOr("NoGravity", false);
        Optional<CompoundTag> data = input.read("NeoForgeData", CompoundTag.CODEC);
        this.persistentData = data.map(CompoundTag::copy).orElse(null);
        this.readAdditionalSaveData(input);
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    /** The type's registry id as a string, or null when the type is not registered or not saved (players). */
    public String getEncodeId() {
        if (!this.type.canSerialize()) {
            return null;
        }
        var key = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(this.type);
        return key == null ? null : key.toString();
    }
}
