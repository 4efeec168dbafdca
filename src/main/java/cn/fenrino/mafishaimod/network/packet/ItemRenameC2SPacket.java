/*
 * Sends a name the player typed in the mod's enchantment table screen to the server. The record's
 * single string is encoded as UTF-8 by the composite codec. On the server the name is applied only
 * when the player's open container is an EnchantmentTableMenu that is still valid; otherwise a
 * warning is logged and nothing changes.
 */
package cn.fenrino.mafishaimod.network.packet;

import cn.fenrino.mafishaimod.MafishAIMod;
import cn.fenrino.mafishaimod.gui.EnchantmentTableMenu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ItemRenameC2SPacket(String itemName) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ItemRenameC2SPacket> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("mafishaimod", "item_rename")
    );
    /**
     * Composite codec with one field: itemName as UTF-8, rebuilt through the record constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, ItemRenameC2SPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ItemRenameC2SPacket::itemName,
            ItemRenameC2SPacket::new
    );
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    public static void handle(ItemRenameC2SPacket payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // Rejects the packet when the open container is any other menu, since the name is
                // applied to whatever menu is open.
                if (!(player.containerMenu instanceof EnchantmentTableMenu enchantmentTableMenu)) {
                    MafishAIMod.LOGGER.warn("Player {} tried to rename item but container is not EnchantmentTableMenu", player.getName().getString());
                    return;
                }
                // A menu this player can no longer use is also rejected before the name is set.
                if (!enchantmentTableMenu.stillValid(player)) {
                    MafishAIMod.LOGGER.warn("Player {} tried to rename item but menu is invalid", player.getName().getString());
                    return;
                }

                enchantmentTableMenu.setItemName(payload.itemName());
            }
        });
    }
}
