// Stand-in for NeoForge's RegisterClientExtensionsEvent (the loader is not available here): only what this mod calls.
package net.neoforged.neoforge.client.extensions.common;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    /** Every item's registered client extension, for the client stand-in to look up. */
    public static final Map<Item, IClientItemExtensions> ITEM_EXTENSIONS = new LinkedHashMap<>();

    public boolean isItemRegistered(Item item) {
        return ITEM_EXTENSIONS.containsKey(item);
    }

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) {
            ITEM_EXTENSIONS.put(item, extensions);
        }
    }
}
