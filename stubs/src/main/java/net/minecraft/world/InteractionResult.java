// Stand-in for Minecraft's InteractionResult (the game is not available here): only what this mod calls.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    FAIL,
    PASS
}
