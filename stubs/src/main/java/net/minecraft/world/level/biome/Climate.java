// Stand-in for Minecraft's Climate (the game is not available here): only what this mod calls.
package net.minecraft.world.level.biome;

public class Climate {
    public static class Sampler {
    }
}
