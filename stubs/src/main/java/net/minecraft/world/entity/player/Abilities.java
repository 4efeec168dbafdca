// Stand-in for Minecraft's Abilities (the game is not available here): only what this mod calls.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative building: items are not used up. */
    public boolean instabuild;
    /** False in adventure mode: blocks may not be broken. */
    public boolean mayBuild = true;
}
