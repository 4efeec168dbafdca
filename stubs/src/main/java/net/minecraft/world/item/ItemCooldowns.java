// Stand-in for Minecraft's ItemCooldowns (the game is not available here): only what this mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Cooldowns by group (the item's registry id); tick() advances the clock (the player's tick calls it). */
public class ItemCooldowns {
    private final Map<Identifier, Integer> endTicks = new HashMap<>();
    private int tickCount;

    public void tick() {
        tickCount++;
        endTicks.values().removeIf(end -> end <= tickCount);
    }

    public boolean isOnCooldown(ItemStack stack) {
        Integer end = endTicks.get(getCooldownGroup(stack));
        return end != null && end > tickCount;
    }

    public Identifier getCooldownGroup(ItemStack stack) {
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id != null ? id : Identifier.withDefaultNamespace("unregistered");
    }

    public void addCooldown(ItemStack stack, int ticks) {
        if (ticks > 0) {
            endTicks.put(getCooldownGroup(stack), tickCount + ticks);
        }
    }

    public void removeCooldown(Identifier group) {
        endTicks.remove(group);
    }
}
