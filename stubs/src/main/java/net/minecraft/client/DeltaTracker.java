// Stand-in for Minecraft's DeltaTracker (the game is not available here): only what this mod calls.
package net.minecraft.client;

public class DeltaTracker {
    /** The stand-in draws no frames between ticks, so no part of a tick has passed. */
    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return 0.0F;
    }
}
