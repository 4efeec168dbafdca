// Stand-in for Minecraft's ParticleTypes (the game is not available here): only what this mod calls.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType SWEEP_ATTACK = new SimpleParticleType();
}
