// Stand-in for Minecraft's EnderDragonPhaseManager (the game is not available here): only what this mod calls.
package net.minecraft.world.entity.boss.enderdragon.phases;

public class EnderDragonPhaseManager {
    private EnderDragonPhase currentPhase = EnderDragonPhase.HOLDING_PATTERN;

    public EnderDragonPhase getCurrentPhase() {
        return this.currentPhase;
    }

    public void setPhase(EnderDragonPhase phase) {
        this.currentPhase = phase;
    }
}
