// Stand-in for Minecraft's CustomPacketPayload (the game is not available here): only what this mod calls.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamMemberEncoder;
import net.minecraft.resources.Identifier;

/** A mod packet: it names its type; its codec is registered with the type. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    static <B, T extends CustomPacketPayload> StreamCodec<B, T> codec(StreamMemberEncoder<B, T> encoder, StreamDecoder<B, T> decoder) {
        return StreamCodec.ofMember(encoder, decoder);
    }

    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
