// Stand-in for Minecraft's reloadable server registries (the game is not available here): only what this mod calls.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonParser;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries {
    /** The table in data/<ns>/loot_table/<path>.json on the classpath; empty when there is none. */
    public LootTable getLootTable(ResourceKey<LootTable> key) {
        Identifier id = key.identifier();
        String resource = "data/" + id.getNamespace() + "/loot_table/" + id.getPath() + ".json";
        try (InputStream in = ReloadableServerRegistries.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                return LootTable.EMPTY;
            }
            return LootTable.fromJson(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + resource, e);
        }
    }
}
