// Stand-in for Minecraft's QuartPos (the game is not available here): only what this mod calls.
package net.minecraft.core;

public final class QuartPos {
    public static int toBlock(int quart) {
        return quart << 2;
    }

}
