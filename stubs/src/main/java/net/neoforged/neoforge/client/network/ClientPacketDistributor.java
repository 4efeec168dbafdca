// Stand-in for NeoForge's ClientPacketDistributor (the loader is not available here): only what this mod calls.
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Client-to-server sending: the handler gets a copy of the payload with the connected server player as sender. */
public final class ClientPacketDistributor {
    public static void sendToServer(CustomPacketPayload payload) {
        if (PacketDistributor.connectedPlayer == null) {
            return; // not connected to a server
        }
        PacketDistributor.deliver(PayloadRegistrar.TO_SERVER, payload, PacketDistributor.connectedPlayer);
    }
}
