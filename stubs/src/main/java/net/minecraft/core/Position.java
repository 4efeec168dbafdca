// Stand-in for Minecraft's Position (the game is not available here): only what this mod calls.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
