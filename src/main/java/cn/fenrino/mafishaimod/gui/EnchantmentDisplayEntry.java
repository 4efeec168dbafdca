/*
 * Pairs an enchantment identifier with its display name, and prints as that name's plain text.
 */
package cn.fenrino.mafishaimod.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public record EnchantmentDisplayEntry(Identifier id, Component displayName) {
    @Override
    public String toString() {
        return displayName.getString();
    }
}
