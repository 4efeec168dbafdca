// Stand-in for Minecraft's ByteBufCodecs (the game is not available here): only what this mod calls.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.VarInt;

import java.util.Optional;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(FriendlyByteBuf::writeUtf, FriendlyByteBuf::readUtf);
    public static final StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(FriendlyByteBuf::writeNbt, FriendlyByteBuf::readNbt);

    /** Sends a value as the tag its codec encodes it to. */
    public static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        return new StreamCodec<>() {
            @Override
            public T decode(ByteBuf buf) {
                Tag tag = FriendlyByteBuf.readNbt(buf).get("v");
                return codec.parse(NbtOps.INSTANCE, tag).getOrThrow(m -> new IllegalStateException("Cannot decode: " + m));
            }

            @Override
            public void encode(ByteBuf buf, T value) {
                // The value travels wrapped in a compound under the key "v" in this stub;
                // Minecraft's fromCodec writes the encoded tag itself, so the bytes differ from
                // the game's.
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("v", codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow(m -> new IllegalStateException("Cannot encode " + value + ": " + m)));
                FriendlyByteBuf.writeNbt(buf, wrapper);
            }
        };
    }

    public static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<? super B, V> codec) {
        return new StreamCodec<>() {
            @Override
            public Optional<V> decode(B buf) {
                return buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty();
            }

            @Override
            public void encode(B buf, Optional<V> value) {
                buf.writeBoolean(value.isPresent());
                value.ifPresent(v -> codec.encode(buf, v));
            }
        };
    }
}
