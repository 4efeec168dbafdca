/*
 * Carries a server notification that a carried entity, identified by UUID, should play a hurt or
 * death animation; on the client the handler forwards the UUID to CarriedEntityAnimationManager.
 */
package cn.fenrino.mafishaimod.network.packet;

import cn.fenrino.mafishaimod.client.renderer.CarriedEntityAnimationManager;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class CarriedEntityAnimationS2CPacket implements CustomPacketPayload {

    public static final Type<CarriedEntityAnimationS2CPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("mafishaimod", "carried_entity_animation_s2c"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CarriedEntityAnimationS2CPacket> STREAM_CODEC =
            CustomPacketPayload.codec(
                    (packet, buf) -> packet.write(buf),
                    buf -> CarriedEntityAnimationS2CPacket.read(buf)
            );

    private final UUID entityUniqueId;
    private final int animationType;

    /**
     * Wire values for animationType; any other number decodes without error, but the client
     * handler ignores it.
     */
    public static final int ANIMATION_HURT = 1;
    public static final int ANIMATION_DEATH = 2;

    public CarriedEntityAnimationS2CPacket(UUID entityUniqueId, int animationType) {
        this.entityUniqueId = entityUniqueId;
        this.animationType = animationType;
    }

    public static CarriedEntityAnimationS2CPacket read(RegistryFriendlyByteBuf buf) {
        // Read order mirrors write: the UUID through UUIDUtil's stream codec, then the type as a
        // fixed 4-byte int.
        UUID entityUniqueId = UUIDUtil.STREAM_CODEC.decode(buf);
        int animationType = buf.readInt();
        return new CarriedEntityAnimationS2CPacket(entityUniqueId, animationType);
    }

    public void write(RegistryFriendlyByteBuf buf) {
        UUIDUtil.STREAM_CODEC.encode(buf, entityUniqueId);
        buf.writeInt(animationType);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final CarriedEntityAnimationS2CPacket data, final IPayloadContext context) {
        // Queued onto the client main thread, so the animation manager is only called from the
        // game thread; the UUID is passed as it is, without looking up an entity here.
        context.enqueueWork(() -> {
            if (data.animationType == ANIMATION_HURT) {
                CarriedEntityAnimationManager.triggerHurtAnimation(data.entityUniqueId);
            } else if (data.animationType == ANIMATION_DEATH) {
                CarriedEntityAnimationManager.triggerDeathAnimation(data.entityUniqueId);
            }
        });
    }
}
