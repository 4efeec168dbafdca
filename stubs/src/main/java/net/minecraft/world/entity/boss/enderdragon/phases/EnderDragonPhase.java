// Stand-in for Minecraft's EnderDragonPhase (the game is not available here): only what this mod calls.
package net.minecraft.world.entity.boss.enderdragon.phases;

public final class EnderDragonPhase {
    public static final EnderDragonPhase HOLDING_PATTERN = new EnderDragonPhase();
    public static final EnderDragonPhase DYING = new EnderDragonPhase();
}
