// Stand-in for Minecraft's WeightedList (the game is not available here): only what this mod calls.
package net.minecraft.util.random;

public final class WeightedList<E> {
}
