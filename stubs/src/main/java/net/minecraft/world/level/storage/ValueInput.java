// Stand-in for Minecraft's ValueInput (the game is not available here): only what this mod calls.
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.mojang.serialization.Codec;

/** Where an entity or block entity reads its saved values back. */
public interface ValueInput {
    <T> Optional<T> read(String key, Codec<T> codec);

    boolean getBooleanOr(String key, boolean defaultValue);

    String getStringOr(String key, String defaultValue);

    int getIntOr(String key, int defaultValue);

    float getFloatOr(String key, float defaultValue);

    double getDoubleOr(String key, double defaultValue);
}
