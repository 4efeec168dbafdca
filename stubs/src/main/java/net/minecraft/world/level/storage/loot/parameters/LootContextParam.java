// Stand-in for Minecraft's loot context parameter key (the game is not available here): only what this mod calls.
package net.minecraft.world.level.storage.loot.parameters;

/** A typed key of a loot parameter. */
public final class LootContextParam<T> {
}
