// Stand-in for Minecraft's StreamEncoder (the game is not available here): only what this mod calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buf, T value);
}
