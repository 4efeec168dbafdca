// Stand-in for Minecraft's Structure (the game is not available here): only what this mod calls.
package net.minecraft.world.level.levelgen.structure;

/** Only a type for structure tags; the stand-in world has no structures. */
public class Structure {
}
