// Stand-in for Minecraft's ClientPacketListener (the game is not available here): only what this mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.ClientInformation;

/** The client's connection; records the client information it sent. */
public class ClientPacketListener {
    public final List<ClientInformation> sentClientInformation = new ArrayList<>();

    public void broadcastClientInformation(ClientInformation information) {
        sentClientInformation.add(information);
    }
}
