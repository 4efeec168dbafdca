// Stand-in for Minecraft's DeltaTracker (the game is not available here): only what this mod calls.
package net.minecraft.client;

public class DeltaTracker {
    /** Fraction of the current tick that has passed, set by whoever drives frames. */
    public float partialTick;

    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return partialTick;
    }
}
