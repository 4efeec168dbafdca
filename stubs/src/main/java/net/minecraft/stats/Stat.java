// Stand-in for Minecraft's Stat (the game is not available here): only what this mod calls.
package net.minecraft.stats;

public class Stat<T> {
}
