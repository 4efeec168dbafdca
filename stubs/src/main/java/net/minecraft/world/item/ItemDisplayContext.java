// Stand-in for Minecraft's ItemDisplayContext (the game is not available here): only what this mod calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE
}
