// Stand-in for Minecraft's StreamDecoder (the game is not available here): only what this mod calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buf);
}
