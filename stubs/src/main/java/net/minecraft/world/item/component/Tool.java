// Stand-in for Minecraft's Tool (the game is not available here): only what this mod calls.
package net.minecraft.world.item.component;

public record Tool(float defaultMiningSpeed) {
}
