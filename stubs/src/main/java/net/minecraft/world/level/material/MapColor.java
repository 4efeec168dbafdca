// Stand-in for Minecraft's MapColor (the game is not available here): only what this mod calls.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor COLOR_RED = new MapColor(0x993333);

    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
