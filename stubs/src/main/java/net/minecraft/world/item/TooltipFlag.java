// Stand-in for Minecraft's TooltipFlag (the game is not available here): only what this mod calls.
package net.minecraft.world.item;

public interface TooltipFlag {
}
