// Stand-in for Minecraft's MoverType (the game is not available here): only what this mod calls.
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
