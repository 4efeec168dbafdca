/*
 * Carries the UBW field state from server to client as an active flag, a preset name and a center
 * position. The server builds it with activate or deactivate, and the codec encodes the three
 * fields in a fixed order. On the client's main thread, the handler either resolves the name
 * through UBWPresetRegistry and sets the field in UBWClientState, or clears it.
 */
package cn.fenrino.mafishaimod.network.packet;

import cn.fenrino.mafishaimod.util.enchantment.ubw.TerrainPreset;
import cn.fenrino.mafishaimod.util.enchantment.ubw.UBWClientState;
import cn.fenrino.mafishaimod.util.enchantment.ubw.UBWPresetRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S2C 包：同步真无限剑制领域状态（是否激活 + 预设名 + 中心坐标）。
 * 未激活时清除客户端的领域状态。
 */
public class UBWStateSyncS2CPacket implements CustomPacketPayload {

    public static final Type<UBWStateSyncS2CPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("mafishaimod", "ubw_state_sync_s2c"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UBWStateSyncS2CPacket> STREAM_CODEC =
            CustomPacketPayload.codec(UBWStateSyncS2CPacket::write, UBWStateSyncS2CPacket::read);

    private final boolean isActive;
    private final String presetName;
    private final BlockPos centerPos;

    public UBWStateSyncS2CPacket(boolean isActive, String presetName, BlockPos centerPos) {
        this.isActive = isActive;
        // A null name or center is replaced with an empty string or BlockPos.ZERO, so write always
        // has a value to encode for each field.
        this.presetName = presetName != null ? presetName : "";
        this.centerPos = centerPos != null ? centerPos : BlockPos.ZERO;
    }

    public static UBWStateSyncS2CPacket activate(TerrainPreset preset, BlockPos center) {
        return new UBWStateSyncS2CPacket(true, preset.getName(), center);
    }

    public static UBWStateSyncS2CPacket deactivate() {
        // The empty name and zero center are never read on the client, because the handler only
        // looks at them when isActive is true.
        return new UBWStateSyncS2CPacket(false, "", BlockPos.ZERO);
    }

    public static UBWStateSyncS2CPacket read(RegistryFriendlyByteBuf buf) {
        // Fields are read in the same order that write puts them down (flag, name, position);
        // changing one side without the other misreads the stream.
        boolean active = buf.readBoolean();
        String name = buf.readUtf();
        BlockPos pos = buf.readBlockPos();
        return new UBWStateSyncS2CPacket(active, name, pos);
    }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeBoolean(isActive);
        buf.writeUtf(presetName);
        buf.writeBlockPos(centerPos);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UBWStateSyncS2CPacket data, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (data.isActive) {
                // 通过预设名查注册表
                TerrainPreset preset = UBWPresetRegistry.getPresetByName(data.presetName);
                UBWClientState.setActiveField(preset, data.centerPos);
            } else {
                UBWClientState.clearActiveField();
            }
        });
    }
}
