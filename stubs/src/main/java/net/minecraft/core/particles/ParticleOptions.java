// Stand-in for Minecraft's ParticleOptions (the game is not available here): only what this mod calls.
package net.minecraft.core.particles;

/** Something the level can show as particles. */
public interface ParticleOptions {
}
