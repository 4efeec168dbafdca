/*
 * Detects the UNLIMITED_BLADE_WORKS enchantment on an item stack and supplies the charge timing.
 * hasUBWEnchantment resolves the enchantment through the holder entity's level registry. It then
 * checks the applied level, and after that the stored enchantments. hasUBWEnchantmentFromStack
 * needs no registry; it scans the holders on the stack and matches them by key. The use duration
 * is long enough that use ends only on release, and a charge counts as complete at 40 ticks.
 */
package cn.fenrino.mafishaimod.util.enchantment.ubw;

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
 * 无限剑制附魔辅助类
 * 处理附魔检测
 */
public class UBWEnchantmentHelper {

    /**
     * Minimum charge in ticks, which is 2 seconds at 20 ticks per second.
     */
    private static final int CHARGE_DURATION = 40;

    /**
     * 检查物品是否拥有无限剑制附魔
     *
     * @param stack 物品
     * @param entity 拿着物品的实体
     * @return 如果有附魔返回 true
     */
    public static boolean hasUBWEnchantment(ItemStack stack, LivingEntity entity) {
        if (stack.isEmpty() || entity == null || entity.level() == null) {
            return false;
        }

        RegistryAccess registryAccess = entity.level().registryAccess();
        var enchantmentRegistry = registryAccess.lookupOrThrow(Registries.ENCHANTMENT);

        Optional<Holder.Reference<Enchantment>> enchantmentHolder =
                enchantmentRegistry.get(ModEnchantments.UNLIMITED_BLADE_WORKS);

        // If the key is not registered in this level, the stack cannot carry the enchantment.
        if (enchantmentHolder.isEmpty()) {
            return false;
        }

        if (stack.getEnchantmentLevel(enchantmentHolder.get()) > 0) {
            return true;
        }

        // Stored enchantments are those kept on enchanted books. The EMPTY default yields level 0
        // when the component is absent.
        ItemEnchantments storedEnchantments = stack.getOrDefault(
                DataComponents.STORED_ENCHANTMENTS,
                ItemEnchantments.EMPTY
        );

        return storedEnchantments.getLevel(enchantmentHolder.get()) > 0;
    }

    /**
     * 检查物品是否拥有无限剑制附魔（不依赖实体）
     *
     * @param stack 物品
     * @return 如果有附魔返回 true
     */
    public static boolean hasUBWEnchantmentFromStack(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }

        ItemEnchantments enchantments = stack.getTagEnchantments();
        for (Holder<Enchantment> holder : enchantments.keySet()) {
            // holder.is compares the resource key, so no registry lookup is needed.
            if (holder.is(ModEnchantments.UNLIMITED_BLADE_WORKS) && enchantments.getLevel(holder) > 0) {
                return true;
            }
        }

        ItemEnchantments storedEnchantments = stack.getOrDefault(
                DataComponents.STORED_ENCHANTMENTS,
                ItemEnchantments.EMPTY
        );

        for (Holder<Enchantment> holder : storedEnchantments.keySet()) {
            if (holder.is(ModEnchantments.UNLIMITED_BLADE_WORKS) && storedEnchantments.getLevel(holder) > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取使用时长
     * 玩家可以一直按住，直到手动松开才停止
     *
     * @return 持续时间（游戏刻）
     */
    public static int getUBWUseDuration() {
        // 72000 ticks is one hour at 20 ticks per second.
        return 72000;
    }

    /**
     * 获取最低蓄力时长
     *
     * @return 最低蓄力时长（游戏刻）
     */
    public static int getMinChargeDuration() {
        return CHARGE_DURATION;
    }

    /**
     * 检查是否达到最低蓄力时长
     *
     * @param chargedTicks 已蓄力的游戏刻数
     * @return 如果达到或超过最低蓄力时长返回 true
     */
    public static boolean isChargeComplete(int chargedTicks) {
        // For example, 39 charged ticks gives false and 40 gives true.
        return chargedTicks >= CHARGE_DURATION;
    }
}
