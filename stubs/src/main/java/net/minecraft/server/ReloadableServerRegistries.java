// Stand-in for Minecraft's reloadable server registries (the game is not available here): only what this mod calls.
package net.minecraft.server;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries {
    /** The stand-in has no loot data: every table is empty. */
    public LootTable getLootTable(ResourceKey<LootTable> key) {
        return LootTable.EMPTY;
    }
}
