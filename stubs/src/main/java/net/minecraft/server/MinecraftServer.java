// Stand-in for Minecraft's MinecraftServer (the game is not available here): only what this mod calls.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/** Holds the server's levels (an overworld) and its players; the world is saved under worldPath. */
public class MinecraftServer {
    private final Path worldPath;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ReloadableServerRegistries reloadableRegistries = new ReloadableServerRegistries();

    /** Stand-in constructor: a server with one overworld saved under {@code worldPath}. */
    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldPath));
    }

    public Iterable<ServerLevel> getAllLevels() {
        return new ArrayList<>(levels.values());
    }

    /** Stand-in helper: the server's one level. */
    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ReloadableServerRegistries reloadableRegistries() {
        return reloadableRegistries;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.getId()).normalize();
    }

    /** Stand-in helper (what a world save does): writes every level's dirty saved data. */
    public void saveAllData() {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().saveAll();
        }
    }
}
