// Stand-in for Minecraft's ItemUseAnimation (the game is not available here): only what this mod calls.
package net.minecraft.world.item;

public enum ItemUseAnimation {
    NONE, EAT, DRINK, BLOCK, BOW, SPEAR, TRIDENT, CROSSBOW, BRUSH
}
