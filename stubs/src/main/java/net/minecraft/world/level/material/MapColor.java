// Stand-in for Minecraft's MapColor (the game is not available here): only what this mod calls.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor COLOR_RED = new MapColor();
}
