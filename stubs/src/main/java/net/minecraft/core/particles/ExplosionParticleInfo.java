// Stand-in for Minecraft's ExplosionParticleInfo (the game is not available here): only what this mod calls.
package net.minecraft.core.particles;

public class ExplosionParticleInfo {
}
