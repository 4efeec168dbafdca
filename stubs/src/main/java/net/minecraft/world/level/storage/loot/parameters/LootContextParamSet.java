// Stand-in for Minecraft's loot context parameter set (the game is not available here): only what this mod calls.
package net.minecraft.world.level.storage.loot.parameters;

/** The parameters a kind of loot roll needs. */
public final class LootContextParamSet {
}
