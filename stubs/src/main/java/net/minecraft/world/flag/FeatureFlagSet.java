// Stand-in for Minecraft's FeatureFlagSet (the game is not available here): only what this mod calls.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
}
