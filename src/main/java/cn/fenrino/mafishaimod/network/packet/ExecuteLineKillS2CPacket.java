/*
 * Carries a kill event from server to client so the client can draw a slash effect at a point in
 * the world. The codec writes the entity id as a VarInt and then the x, y and z doubles of the
 * position, and read consumes them in that same order. handle queues the effect on the client's
 * main thread and uses only the position.
 */
package cn.fenrino.mafishaimod.network.packet;

import cn.fenrino.mafishaimod.client.renderer.SlashEffectRenderer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ExecuteLineKillS2CPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ExecuteLineKillS2CPacket> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("mafishaimod", "execute_line_kill_s2c")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ExecuteLineKillS2CPacket> STREAM_CODEC = CustomPacketPayload.codec(
            (payload, buf) -> payload.write(buf),
            buf -> read(buf)
    );

    private final int entityId;
    private final Vec3 position;

    public ExecuteLineKillS2CPacket(int entityId, Vec3 position) {
        this.entityId = entityId;
        this.position = position;
    }

    /**
     * Reads fields in exactly the order write emits them: VarInt id, then x, y, z as doubles; any
     * change on one side shifts every later read.
     */
    public static ExecuteLineKillS2CPacket read(RegistryFriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        double x = buf.readDouble();
        double y = buf.readDouble();
        double z = buf.readDouble();
        return new ExecuteLineKillS2CPacket(entityId, new Vec3(x, y, z));
    }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(this.entityId);
        buf.writeDouble(this.position.x);
        buf.writeDouble(this.position.y);
        buf.writeDouble(this.position.z);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * enqueueWork moves the renderer call onto the main thread; entityId travels with the packet
     * but is not read here.
     */
    public static void handle(ExecuteLineKillS2CPacket data, IPayloadContext context) {
        context.enqueueWork(() -> SlashEffectRenderer.addEffect(data.position));
    }
}
