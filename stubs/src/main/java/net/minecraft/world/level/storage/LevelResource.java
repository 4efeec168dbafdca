// Stand-in for Minecraft's LevelResource (the game is not available here): only what this mod calls.
package net.minecraft.world.level.storage;

/** A place inside the world save folder. */
public final class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
