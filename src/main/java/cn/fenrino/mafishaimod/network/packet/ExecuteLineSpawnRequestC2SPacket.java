/*
 * Lets a client ask the server to place an execute line on an entity or a block. The packet
 * carries an entity id, or -1 together with a block position, encoded as an int, a presence flag
 * and an optional position. The server acts only when the main-hand item has the execute line
 * enchantment and the target is within 20 blocks, then leaves creation to ExecuteLineManager; this
 * handler sends nothing back.
 */
package cn.fenrino.mafishaimod.network.packet;

import cn.fenrino.mafishaimod.util.enchantment.executeline.ExecuteLineEnchantmentHelper;
import cn.fenrino.mafishaimod.util.enchantment.executeline.ExecuteLineManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ExecuteLineSpawnRequestC2SPacket implements CustomPacketPayload {
    public static final Type<ExecuteLineSpawnRequestC2SPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("mafishaimod", "execute_line_spawn_request_c2s")
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, ExecuteLineSpawnRequestC2SPacket> STREAM_CODEC = CustomPacketPayload.codec(
            (payload, buf) -> payload.write(buf),
            buf -> read(buf)
    );

    /**
     * -1 selects the block form, as in the slash packet.
     */
    private final int targetEntityId;
    private final BlockPos targetBlockPos;

    public ExecuteLineSpawnRequestC2SPacket(int targetEntityId, BlockPos targetBlockPos) {
        this.targetEntityId = targetEntityId;
        this.targetBlockPos = targetBlockPos;
    }

    /**
     * Same order as write: int id, boolean flag, and a BlockPos only when the flag is true.
     */
    public static ExecuteLineSpawnRequestC2SPacket read(RegistryFriendlyByteBuf buf) {
        int entityId = buf.readInt();
        BlockPos pos = buf.readBoolean() ? buf.readBlockPos() : null;
        return new ExecuteLineSpawnRequestC2SPacket(entityId, pos);
    }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeInt(this.targetEntityId);
        buf.writeBoolean(this.targetBlockPos != null);
        if (this.targetBlockPos != null) {
            buf.writeBlockPos(this.targetBlockPos);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ExecuteLineSpawnRequestC2SPacket data, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                if (!ExecuteLineEnchantmentHelper.hasExecuteLineEnchantment(player.getMainHandItem(), player)) {
                    return;
                }

                // An entity id other than -1 takes precedence over any block position in the same
                // packet.
                if (data.targetEntityId != -1) {
                    var target = player.level().getEntity(data.targetEntityId);
                    // Strictly under 20 blocks; an id with no entity in this level gives null and
                    // the request is dropped.
                    if (target != null && player.distanceTo(target) < 20.0) {
                        ExecuteLineManager.createLineForEntity(target.getId());
                    }
                } else if (data.targetBlockPos != null) {
                    // 400.0 is 20 squared, so blocks get the same reach as entities, measured to
                    // the block centre.
                    if (player.position().distanceToSqr(data.targetBlockPos.getCenter()) < 400.0) {
                        ExecuteLineManager.createLineForBlock(data.targetBlockPos);
                    }
                }
            }
        });
    }
}
