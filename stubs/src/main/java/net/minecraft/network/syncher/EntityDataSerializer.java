// Stand-in for Minecraft's EntityDataSerializer (the game is not available here): only what this mod calls.
package net.minecraft.network.syncher;

/** The kind of value a synced entity data slot holds. */
public final class EntityDataSerializer<T> {
}
