/*
 * Lets the client tell the server that its UBW mesh is ready. The payload carries no data, so its
 * arrival is the whole message. The handler passes the sending player to UBWTerrainManager on the
 * main thread.
 */
package cn.fenrino.mafishaimod.network.packet;

import cn.fenrino.mafishaimod.util.enchantment.ubw.UBWTerrainManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S 包：客户端通知服务端「mesh 已就绪」。
 */
public class UBWMeshReadyC2SPacket implements CustomPacketPayload {

    public static final Type<UBWMeshReadyC2SPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("mafishaimod", "ubw_mesh_ready_c2s"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UBWMeshReadyC2SPacket> STREAM_CODEC =
            CustomPacketPayload.codec(UBWMeshReadyC2SPacket::write, UBWMeshReadyC2SPacket::read);

    /**
     * Reads nothing from the buffer, matching write, which writes nothing; each decode yields a
     * fresh empty instance.
     */
    public static UBWMeshReadyC2SPacket read(RegistryFriendlyByteBuf buf) {
        return new UBWMeshReadyC2SPacket();
    }

    public void write(RegistryFriendlyByteBuf buf) {
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UBWMeshReadyC2SPacket data, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            // Only a server-side player is forwarded, so if the sender is not a ServerPlayer the
            // queued work does nothing.
            if (player instanceof ServerPlayer serverPlayer) {
                UBWTerrainManager.onClientMeshReady(serverPlayer);
            }
        });
    }
}
