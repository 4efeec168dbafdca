/*
 * Reports whether an item stack carries the execute-line enchantment. One route resolves the
 * enchantment through a living entity's level registry; the other needs no entity and matches the
 * holders already on the stack against the key. Each route checks applied enchantments before
 * stored ones and requires a positive level.
 */
package cn.fenrino.mafishaimod.util.enchantment.executeline;

import cn.fenrino.mafishaimod.enchantment.ModEnchantments;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * 处决线附魔辅助类
 * 提供物品检测和附魔检测功能
 */
public class ExecuteLineEnchantmentHelper {

    /**
     * 检查玩家手中的物品是否有处决线附魔
     * @param stack 物品堆
     * @param entity 实体（玩家）
     * @return 如果有处决线附魔返回 true
     */
    public static boolean hasExecuteLineEnchantment(ItemStack stack, LivingEntity entity) {
        // A missing entity or level leaves no registry to resolve the enchantment from, so these
        // cases return false.
        if (stack.isEmpty() || entity == null || entity.level() == null) {
            return false;
        }

        // 获取注册表中的处决线附魔
        RegistryAccess registryAccess = entity.level().registryAccess();
        Optional<Holder.Reference<Enchantment>> enchantmentHolder = registryAccess
                .lookupOrThrow(Registries.ENCHANTMENT)
                .get(ModEnchantments.EXECUTE_LINE);

        // The key may have no registry entry in this level, and that case is treated as not
        // enchanted.
        if (enchantmentHolder.isEmpty()) {
            return false;
        }

        // 检查物品自身的附魔
        int enchantmentLevel = stack.getEnchantmentLevel(enchantmentHolder.get());
        if (enchantmentLevel > 0) {
            return true;
        }

        // 检查存储的附魔
        net.minecraft.world.item.enchantment.ItemEnchantments storedEnchantments =
                stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS,
                        net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY);

        // Falls back to stored enchantments, so a stack that keeps the enchantment there without
        // applying it also passes.
        return storedEnchantments.getLevel(enchantmentHolder.get()) > 0;
    }

    /**
     * 检查物品是否有处决线附魔（不需要实体参数）
     * @param stack 物品堆
     * @return 如果有处决线附魔返回 true
     */
    public static boolean hasExecuteLineEnchantmentFromStack(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }

        // 检查物品自身的附魔
        ItemEnchantments enchantments = stack.getTagEnchantments();
        // Matching by key on the stack's own holders avoids a registry lookup, which lets the
        // client slash tracker call this with nothing but the main-hand stack.
        for (var holder : enchantments.keySet()) {
            if (holder.is(ModEnchantments.EXECUTE_LINE)) {
                if (enchantments.getLevel(holder) > 0) {
                    return true;
                }
            }
        }

        // 检查存储附魔
        ItemEnchantments storedEnchantments = stack.getOrDefault(
                DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);

        for (var holder : storedEnchantments.keySet()) {
            if (holder.is(ModEnchantments.EXECUTE_LINE)) {
                if (storedEnchantments.getLevel(holder) > 0) {
                    return true;
                }
            }
        }

        return false;
    }
}
