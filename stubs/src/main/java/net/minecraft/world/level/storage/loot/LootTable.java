// Stand-in for Minecraft's LootTable (the game is not available here): only what this mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** A table is the items its data names; no rolls, conditions or functions: each entry drops one item every time. */
public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private final List<Identifier> items;

    private LootTable(List<Identifier> items) {
        this.items = items;
    }

    /** Reads one data/<ns>/loot_table/<path>.json: the "name" of every entry of every pool. */
    public static LootTable fromJson(JsonObject json) {
        List<Identifier> items = new ArrayList<>();
        for (JsonElement pool : json.getAsJsonArray("pools")) {
            for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
                items.add(Identifier.parse(entry.getAsJsonObject().get("name").getAsString()));
            }
        }
        return new LootTable(items);
    }

    public List<ItemStack> getRandomItems(LootParams params) {
        List<ItemStack> out = new ArrayList<>();
        for (Identifier id : items) {
            out.add(new ItemStack(BuiltInRegistries.ITEM.getValue(id)));
        }
        return out;
    }
}
