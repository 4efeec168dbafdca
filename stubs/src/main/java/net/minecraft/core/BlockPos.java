// Stand-in for Minecraft's BlockPos (the game is not available here): only what this mod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;

import java.util.stream.IntStream;

/** An immutable block position; a value (equals/hashCode by coordinates). */
public class BlockPos {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    /** Encoded as an int list [x, y, z]. */
    public static final Codec<BlockPos> CODEC = Codec.INT_STREAM.comapFlatMap(
            stream -> {
                int[] a = stream.toArray();
                return a.length == 3 ? DataResult.success(new BlockPos(a[0], a[1], a[2]))
                        : DataResult.error(() -> "BlockPos needs 3 ints, got " + a.length);
            },
            pos -> IntStream.of(pos.getX(), pos.getY(), pos.getZ()));
    /**
     * Writes and reads three separate ints (12 bytes) in x, y, z order, unlike Minecraft, which
     * sends a block position as one packed long.
     */
    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public BlockPos decode(ByteBuf buf) {
            return new BlockPos(buf.readInt(), buf.readInt(), buf.readInt());
        }

        @Override
        public void encode(ByteBuf buf, BlockPos pos) {
            buf.writeInt(pos.getX());
            buf.writeInt(pos.getY());
            buf.writeInt(pos.getZ());
        }
    };

    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos containing(Position pos) {
        return containing(pos.x(), pos.y(), pos.z());
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos above() {
        return offset(0, 1, 0);
    }

    public BlockPos above(int n) {
        return offset(0, n, 0);
    }

    public BlockPos relative(Direction direction) {
        return offset(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    public BlockPos immutable() {
        return this;
    }

    public Vec3 getCenter() {
        return Vec3.atCenterOf(this);
    }

    /** Clamps a point into this block's unit cube. */
    public Vec3 clampLocationWithin(Vec3 pos) {
        return new Vec3(
                Math.max(x, Math.min(pos.x, x + 1.0)),
                Math.max(y, Math.min(pos.y, y + 1.0)),
                Math.max(z, Math.min(pos.z, z + 1.0)));
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof BlockPos p && p.x == x && p.y == y && p.z == z);
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
