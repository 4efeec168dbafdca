// Stand-in for Minecraft's ChatFormatting (the game is not available here): only what this mod calls.
package net.minecraft;

/** The text colours the mod names. */
public enum ChatFormatting {
    GRAY(0xAAAAAA),
    DARK_GRAY(0x555555),
    RED(0xFF5555);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
