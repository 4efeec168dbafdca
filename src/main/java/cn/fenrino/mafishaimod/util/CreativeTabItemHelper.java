/*
 * Copies an item stack and attaches dark-grey translatable lore lines, one per key, with lore
 * explicitly shown in the tooltip; the original stack is left untouched.
 */
package cn.fenrino.mafishaimod.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.TooltipDisplay;

public class CreativeTabItemHelper {
    public static ItemStack createItemWithTooltip(ItemStack baseStack, String... translationKeys) {
        ItemStack newStack = baseStack.copy();

        // Passing no keys gives an empty lore list.
        List<Component> loreLines = new ArrayList<>();
        for (String key : translationKeys) {
            loreLines.add(Component.translatable(key).withStyle(ChatFormatting.DARK_GRAY));
        }
        newStack.set(DataComponents.LORE, new ItemLore(loreLines));

        newStack.set(DataComponents.TOOLTIP_DISPLAY, TooltipDisplay.DEFAULT.withHidden(DataComponents.LORE, false));

        // 先设置无斜体的空自定义名，随后立即移除
        newStack.set(DataComponents.CUSTOM_NAME, Component.empty().withStyle(style -> style.withItalic(false)));
        newStack.remove(DataComponents.CUSTOM_NAME);

        return newStack;
    }

}
