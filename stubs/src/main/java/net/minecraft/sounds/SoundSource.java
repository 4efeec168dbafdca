// Stand-in for Minecraft's SoundSource (the game is not available here): only what this mod calls.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS,
    NEUTRAL,
    PLAYERS
}
