// Stand-in for Minecraft's LootTable (the game is not available here): only what this mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** The stand-in has no loot data, so every table is empty. */
public class LootTable {
    public static final LootTable EMPTY = new LootTable();

    public List<ItemStack> getRandomItems(LootParams params) {
        return new ArrayList<>();
    }
}
