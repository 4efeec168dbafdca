// Stand-in for Minecraft's DamageType (the game is not available here): only what this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;

import java.util.Set;

public record DamageType(Set<TagKey<DamageType>> tags) {
}
