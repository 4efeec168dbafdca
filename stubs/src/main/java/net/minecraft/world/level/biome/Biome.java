// Stand-in for Minecraft's Biome (the game is not available here): only what this mod calls.
package net.minecraft.world.level.biome;

public class Biome {
    public Biome() {
    }
}
