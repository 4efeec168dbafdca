// Stand-in for Minecraft's SavedDataType (the game is not available here): only what this mod calls.
package net.minecraft.world.level.saveddata;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;

/** Saved under data/<id>.dat of its level's folder, encoded with the codec. */
public record SavedDataType<T extends SavedData>(String id, Supplier<T> constructor, Codec<T> codec) {
}
