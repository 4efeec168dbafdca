// Stand-in for NeoForge's PacketDistributor (the loader is not available here): only what this mod calls.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Server-to-client sending. This process has one client (Minecraft.getInstance()); {@link #connectedPlayer}
 * is the server player it plays as. A payload addressed to that player's client is written with its
 * STREAM_CODEC, read back, and the copy handed to the registered handler, whose context player is the
 * client's own player.
 */
public final class PacketDistributor {
    /** The server player whose client is this process's client; set by the host when the player logs in. */
    public static ServerPlayer connectedPlayer;
    /** Every payload handed to a handler (both directions), in order. */
    public static final List<CustomPacketPayload> DELIVERED = new ArrayList<>();

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player != null && player == connectedPlayer) {
            toClient(payload);
        }
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        if (connectedPlayer != null && (entity == connectedPlayer || entity.level() == connectedPlayer.level())) {
            toClient(payload);
        }
    }

    /** The one client tracks every chunk of the level its player is in. */
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunkPos, CustomPacketPayload payload) {
        if (connectedPlayer != null && connectedPlayer.level() == level) {
            toClient(payload);
        }
    }

    private static void toClient(CustomPacketPayload payload) {
        deliver(PayloadRegistrar.TO_CLIENT, payload, Minecraft.getInstance().player);
    }

    /** Encodes the payload with its registered codec, decodes a copy and runs the handler with the given player. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliver(Map<CustomPacketPayload.Type<?>, PayloadRegistrar.Registered<?>> handlers,
                                                               CustomPacketPayload payload, Player player) {
        PayloadRegistrar.Registered<T> registered = (PayloadRegistrar.Registered<T>) handlers.get(payload.type());
        if (registered == null) {
            throw new IllegalStateException("No handler registered for payload " + payload.type() + " in this direction");
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.STANDIN);
        registered.codec().encode(buf, (T) payload);
        T copy = registered.codec().decode(buf);
        DELIVERED.add(copy);
        registered.handler().handle(copy, new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public void enqueueWork(Runnable task) {
                task.run();
            }
        });
    }
}
