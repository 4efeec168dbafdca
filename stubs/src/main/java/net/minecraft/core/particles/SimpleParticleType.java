// Stand-in for Minecraft's SimpleParticleType (the game is not available here): only what this mod calls.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
}
