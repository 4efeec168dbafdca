/*
 * Server-side handling of a client edit to the enchantment list in the mod's custom enchanting
 * menu. The handler checks that a server player sent it, that their open container is an
 * EnchantmentTableMenu still valid for them, and that the id names a registered enchantment. It
 * then applies an add, remove or set-level operation to the menu and rebuilds the result slot.
 * Each failed check is logged as a warning and drops the request.
 */
package cn.fenrino.mafishaimod.network.packet;

import cn.fenrino.mafishaimod.MafishAIMod;
import cn.fenrino.mafishaimod.gui.EnchantmentTableMenu;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Network payload for enchantment modifications.
 * Supports adding, removing, and modifying enchantments.
 */
public record EnchantmentModifyC2SPacket(Operation operation, Identifier enchantmentId, int level) implements CustomPacketPayload {

    public static final Type<EnchantmentModifyC2SPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("mafishaimod", "enchantment_modify"));

    /**
     * Fields are encoded in declaration order: operation via Operation.CODEC, then the enchantment
     * id, then the level as a VarInt; the level is sent for REMOVE too but is unused there.
     */
    public static final StreamCodec<FriendlyByteBuf, EnchantmentModifyC2SPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.fromCodec(Operation.CODEC), EnchantmentModifyC2SPacket::operation,
                    Identifier.STREAM_CODEC, EnchantmentModifyC2SPacket::enchantmentId,
                    ByteBufCodecs.VAR_INT, EnchantmentModifyC2SPacket::level,
                    EnchantmentModifyC2SPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(EnchantmentModifyC2SPacket payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (!(player instanceof ServerPlayer serverPlayer)) {
                return;
            }

            // Validate menu type
            AbstractContainerMenu menu = serverPlayer.containerMenu;
            if (!(menu instanceof EnchantmentTableMenu enchantmentTableMenu)) {
                MafishAIMod.LOGGER.warn("Player {} tried to modify enchantment but container is not EnchantmentTableMenu", serverPlayer.getName().getString());
                return;
            }

            // Verify menu is still valid
            if (!enchantmentTableMenu.stillValid(serverPlayer)) {
                MafishAIMod.LOGGER.warn("Player {} tried to modify enchantment but menu is invalid", serverPlayer.getName().getString());
                return;
            }

            // Resolve enchantment holder from registry
            ResourceKey<Enchantment> enchantKey = ResourceKey.create(Registries.ENCHANTMENT, payload.enchantmentId);
            Holder.Reference<Enchantment> enchantmentHolder;
            try {
                enchantmentHolder = serverPlayer.level().registryAccess()
                        .lookupOrThrow(Registries.ENCHANTMENT)
                        .getOrThrow(enchantKey);
            } catch (Exception e) {
                // getOrThrow throws for an id missing from the enchantment registry, and this
                // catch turns that into a warning instead of letting it escape the queued task.
                MafishAIMod.LOGGER.warn("Invalid enchantment: {}", payload.enchantmentId);
                return;
            }

            // Perform operation
            switch (payload.operation) {
                // The switch has no default; all three constants are covered, and the result slot
                // is rebuilt after whichever one ran.
                case ADD:
                    enchantmentTableMenu.addEnchantment(enchantmentHolder, payload.level);
                    break;
                case REMOVE:
                    enchantmentTableMenu.removeEnchantment(enchantmentHolder);
                    break;
                case SET_LEVEL:
                    enchantmentTableMenu.setEnchantmentLevel(enchantmentHolder, payload.level);
                    break;
            }

            // Update result slot
            enchantmentTableMenu.createResult();
        });
    }

    public enum Operation {
        ADD,
        REMOVE,
        SET_LEVEL;

        /**
         * Operations travel as their ordinal, e.g. SET_LEVEL as 2, so client and server must share
         * the same constant order; an out-of-range number makes values()[i] throw and decoding
         * fails.
         */
        public static final Codec<Operation> CODEC =
                Codec.INT.xmap(i -> values()[i], Operation::ordinal);
    }
}
