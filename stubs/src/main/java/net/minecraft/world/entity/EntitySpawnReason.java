// Stand-in for Minecraft's EntitySpawnReason (the game is not available here): only what this mod calls.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    LOAD
}
