// Stand-in for Minecraft's EntityDataAccessor (the game is not available here): only what this mod calls.
package net.minecraft.network.syncher;

/** One synced data slot; slots are told apart by identity. */
public final class EntityDataAccessor<T> {
}
