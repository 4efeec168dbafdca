// Stand-in for Minecraft's StructureTags (the game is not available here): only what this mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class StructureTags {
    public static final TagKey<Structure> EYE_OF_ENDER_LOCATED = TagKey.create(Registries.STRUCTURE, Identifier.withDefaultNamespace("eye_of_ender_located"));
}
