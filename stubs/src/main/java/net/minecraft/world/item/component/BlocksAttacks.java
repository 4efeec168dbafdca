// Stand-in for Minecraft's BlocksAttacks (the game is not available here): only what this mod calls.
package net.minecraft.world.item.component;

/** The type of the BLOCKS_ATTACKS component; the mod only asks whether a stack has it. */
public final class BlocksAttacks {
}
