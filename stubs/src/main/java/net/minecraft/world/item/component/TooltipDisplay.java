// Stand-in for Minecraft's TooltipDisplay (the game is not available here): only what this mod calls.
package net.minecraft.world.item.component;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;

public record TooltipDisplay(boolean hideTooltip, Set<DataComponentType<?>> hiddenComponents) {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false, Set.of());

    public TooltipDisplay withHidden(DataComponentType<?> type, boolean hidden) {
        Set<DataComponentType<?>> hiddenSet = new LinkedHashSet<>(hiddenComponents);
        if (hidden) {
            hiddenSet.add(type);
        } else {
            hiddenSet.remove(type);
        }
        return new TooltipDisplay(hideTooltip, Set.copyOf(hiddenSet));
    }
}
