// Stand-in for Minecraft's EnderDragonPhase (the game is not available here): only what this mod calls.
package net.minecraft.world.entity.boss.enderdragon.phases;

public final class EnderDragonPhase {
    public static final EnderDragonPhase HOLDING_PATTERN = new EnderDragonPhase(0, "HoldingPattern");
    public static final EnderDragonPhase DYING = new EnderDragonPhase(9, "Dying");

    private final int id;
    private final String name;

    private EnderDragonPhase(int id, String name) {
        this.id = id;
        this.name = name;
    }


    @Override
    public String toString() {
        return this.name + " (#" + this.id + ")";
    }
}
