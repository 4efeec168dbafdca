/*
 * Reads the level of this mod's REDIRECT_PROJECTILE enchantment on an item stack. It resolves the
 * key through the level's enchantment registry and returns 0 for an empty stack or when the
 * registry has no such entry.
 */
package cn.fenrino.mafishaimod.util.enchantment.redirect;

import cn.fenrino.mafishaimod.enchantment.ModEnchantments;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;

/**
 * Redirect Projectile 附魔辅助类
 * 提供重定向投掷物附魔相关的查询和计算功能
 */
public class RedirectEnchantmentHelper {
    /**
     * 获取物品栈上的重定向投掷物附魔等级
     *
     * @param level  世界
     * @param stack  物品栈
     * @return 重定向投掷物附魔等级，如果没有或物品栈为空则返回 0
     */
    public static int getRedirectLevel(
            Level level, ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }
        RegistryAccess registryAccess = level.registryAccess();
        // Only the entry may be absent, which yields an empty Optional; lookupOrThrow fails only
        // if the whole enchantment registry is missing.
        Optional<Holder.Reference<Enchantment>> enchantmentHolder =
                registryAccess.lookupOrThrow(Registries.ENCHANTMENT)
                        .get(ModEnchantments.REDIRECT_PROJECTILE);
        if (enchantmentHolder.isPresent()) {
            // The level is read through the resolved holder, so the result depends on the registry
            // of the level passed in.
            return stack.getEnchantmentLevel(enchantmentHolder.get());
        }
        return 0;
    }
}
