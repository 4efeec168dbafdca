// Stand-in for Minecraft's TagValueOutput (the game is not available here): only what this mod calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

/** Writes values into a CompoundTag; codec values are encoded with NBT ops. */
public class TagValueOutput implements ValueOutput {
    private final CompoundTag output = new CompoundTag();

    /** Codecs here reach registries through the shared RegistryAccess, so the lookup is not kept. */
    public static TagValueOutput createWithContext(ProblemReporter problemReporter, HolderLookup.Provider registries) {
        return new TagValueOutput();
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        codec.encodeStart(NbtOps.INSTANCE, value)
                .result()
                .ifPresent(tag -> output.put(key, (Tag) tag));
    }

    @Override
    public void putBoolean(String key, boolean value) {
        output.putBoolean(key, value);
    }

    @Override
    public void putString(String key, String value) {
        output.putString(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        output.putInt(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        output.putFloat(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        output.putDouble(key, value);
    }

    public CompoundTag buildResult() {
        return output;
    }
}
