// Stand-in for Minecraft's ValueOutput (the game is not available here): only what this mod calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

/** Where an entity or block entity writes its saved values. */
public interface ValueOutput {
    <T> void store(String key, Codec<T> codec, T value);

    void putBoolean(String key, boolean value);

    void putString(String key, String value);

    void putInt(String key, int value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);
}
