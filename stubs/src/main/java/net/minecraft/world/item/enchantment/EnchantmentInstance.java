// Stand-in for Minecraft's EnchantmentInstance (the game is not available here): only what this mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;

public record EnchantmentInstance(Holder<Enchantment> enchantment, int level) {
}
