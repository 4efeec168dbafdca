// Stand-in for NeoForge's IPayloadContext (the loader is not available here): only what this mod calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sender (to server) or the client's own player (to client). */
    Player player();

    /** Runs the task on the main thread; here everything already runs on it, so it runs at once. */
    void enqueueWork(Runnable task);
}
