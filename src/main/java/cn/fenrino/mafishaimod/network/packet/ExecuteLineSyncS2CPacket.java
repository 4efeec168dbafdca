/*
 * Sends the server's current execute lines to a client: line angles keyed by entity id and by
 * block position, plus a server tick value. write puts the entity map's size and then id/angle
 * pairs, the block map's size and then position/angle pairs, and finally the tick; read decodes in
 * that order into new HashMaps. On the client, handle passes all three to ExecuteLineClientManager
 * on the main thread.
 */
package cn.fenrino.mafishaimod.network.packet;

import cn.fenrino.mafishaimod.client.renderer.ExecuteLineClientManager;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ExecuteLineSyncS2CPacket implements CustomPacketPayload {
    public static final Type<ExecuteLineSyncS2CPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("mafishaimod", "execute_line_sync_s2c")
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, ExecuteLineSyncS2CPacket> STREAM_CODEC = CustomPacketPayload.codec(
            (payload, buf) -> payload.write(buf),
            buf -> read(buf)
    );

    /**
     * Line angle per entity id, written as a VarInt id followed by a float.
     */
    private final Map<Integer, Float> entityAngles;
    /**
     * Line angle per block position, written as a BlockPos followed by a float.
     */
    private final Map<BlockPos, Float> blockAngles;
    /**
     * Written after both maps and passed unchanged to the client manager.
     */
    private final long serverTick;

    public ExecuteLineSyncS2CPacket(Map<Integer, Float> entityAngles, Map<BlockPos, Float> blockAngles, long serverTick) {
        this.entityAngles = entityAngles;
        this.blockAngles = blockAngles;
        this.serverTick = serverTick;
    }

    /**
     * Each map is prefixed by its VarInt size, so an empty map costs a single 0 and reads back as
     * an empty map.
     */
    public static ExecuteLineSyncS2CPacket read(RegistryFriendlyByteBuf buf) {
        int entitySize = buf.readVarInt();
        HashMap<Integer, Float> entityAngles = new HashMap<>();
        for (int i = 0; i < entitySize; i++) {
            int entityId = buf.readVarInt();
            float angle = buf.readFloat();
            entityAngles.put(entityId, angle);
        }

        int blockSize = buf.readVarInt();
        HashMap<BlockPos, Float> blockAngles = new HashMap<>();
        for (int i = 0; i < blockSize; i++) {
            BlockPos pos = buf.readBlockPos();
            float angle = buf.readFloat();
            blockAngles.put(pos, angle);
        }

        long tick = buf.readLong();
        return new ExecuteLineSyncS2CPacket(entityAngles, blockAngles, tick);
    }

    /**
     * Map iteration order does not matter, because read rebuilds maps from the pairs; keys are
     * unique, so no pair overwrites another on read.
     */
    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(this.entityAngles.size());
        for (Map.Entry<Integer, Float> entry : this.entityAngles.entrySet()) {
            buf.writeVarInt(entry.getKey());
            buf.writeFloat(entry.getValue());
        }

        buf.writeVarInt(this.blockAngles.size());
        for (Map.Entry<BlockPos, Float> entry : this.blockAngles.entrySet()) {
            buf.writeBlockPos(entry.getKey());
            buf.writeFloat(entry.getValue());
        }

        buf.writeLong(this.serverTick);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ExecuteLineSyncS2CPacket data, IPayloadContext context) {
        // The decoded maps are handed over as they are, on the client's main thread.
        context.enqueueWork(() -> ExecuteLineClientManager.updateFromServer(data.entityAngles, data.blockAngles, data.serverTick));
    }
}
