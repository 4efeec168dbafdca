// Stand-in for Minecraft's StatType (the game is not available here): only what this mod calls.
package net.minecraft.stats;

public class StatType<T> {
    public Stat<T> get(T value) {
        return new Stat<>();
    }
}
