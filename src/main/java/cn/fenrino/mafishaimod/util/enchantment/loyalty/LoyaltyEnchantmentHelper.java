/*
 * Reads the level of the vanilla Loyalty enchantment on an item stack. It resolves the enchantment
 * key through the level's registry and returns 0 when the stack is empty or the registry has no
 * entry for the key.
 */
package cn.fenrino.mafishaimod.util.enchantment.loyalty;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

/**
 * Loyalty 附魔辅助类
 * 提供 Loyalty 附魔相关的查询和计算功能
 */
public class LoyaltyEnchantmentHelper {
    /**
     * 获取物品栈上的 Loyalty 附魔等级
     *
     * @param level  世界
     * @param stack  物品栈
     * @return Loyalty 附魔等级，如果没有或物品栈为空则返回 0
     */
    public static int getLoyaltyLevel(
            Level level, ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }
        RegistryAccess registryAccess = level.registryAccess();
        // lookupOrThrow fails only if the whole enchantment registry is missing, while a missing
        // Loyalty entry just yields an empty Optional that falls through to 0.
        Optional<Holder.Reference<Enchantment>> enchantmentHolder =
                registryAccess.lookupOrThrow(Registries.ENCHANTMENT)
                        .get(Enchantments.LOYALTY);
        if (enchantmentHolder.isPresent()) {
            // getEnchantmentLevel takes the registered holder rather than the key, which is why
            // the lookup has to come first.
            return stack.getEnchantmentLevel(enchantmentHolder.get());
        }
        return 0;
    }
}
