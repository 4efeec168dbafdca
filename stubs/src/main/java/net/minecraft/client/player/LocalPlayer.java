// Stand-in for Minecraft's LocalPlayer (the game is not available here): only what this mod calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public ClientPacketListener connection = new ClientPacketListener();

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    public void swing(InteractionHand hand) {
    }

    /** Ticks since a kinetic weapon last reported a hit; no hits are reported in the stand-in, so always a large number. */
    public float getTicksSinceLastKineticHitFeedback(float partialTick) {
        return Float.MAX_VALUE;
    }
}
