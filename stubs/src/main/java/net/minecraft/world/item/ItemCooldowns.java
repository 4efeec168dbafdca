// Stand-in for Minecraft's ItemCooldowns (the game is not available here): only what this mod calls.
package net.minecraft.world.item;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Cooldowns by group (the item's registry id); nothing ticks them here, so one lasts until it is removed. */
public class ItemCooldowns {
    private final Set<Identifier> groups = new HashSet<>();

    public boolean isOnCooldown(ItemStack stack) {
        return groups.contains(getCooldownGroup(stack));
    }

    public Identifier getCooldownGroup(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    public void addCooldown(ItemStack stack, int ticks) {
        if (ticks > 0) {
            groups.add(getCooldownGroup(stack));
        }
    }

    public void removeCooldown(Identifier group) {
        groups.remove(group);
    }
}
