/*
 * Reports whether an item stack carries the charge enchantment, and builds the kinetic weapon
 * component from the private constants. Detection has two routes: one resolves the enchantment
 * through a living entity's level registry, the other needs no entity and matches holders already
 * on the stack by key. Both check applied enchantments first and then stored ones. The getters
 * expose the forward movement and delay, so callers read the same values the component is built
 * from.
 */
package cn.fenrino.mafishaimod.util.enchantment.charge;

import cn.fenrino.mafishaimod.enchantment.ModEnchantments;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.KineticWeapon;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * 冲锋附魔的辅助工具类
 * 提供检测、物品使用机制等功能
 */
public class ChargeEnchantmentHelper {

    // KineticWeapon 参数配置
    private static final int CONTACT_COOLDOWN_TICKS = 10;  // 接触冷却
    /**
     * Used by both the component and getDelayTicks, so changing it shifts the component's delay
     * and every caller of the getter together.
     */
    private static final int DELAY_TICKS = 12;             // 延迟 12 ticks 生效
    private static final float DAMAGE_MULTIPLIER = 0.95F;   // 伤害倍率

    private static final float FORWARD_MOVEMENT = 0.38F;   // 基础前进距离

    // 第一层：下马（基于攻击者速度）
    private static final int DISMOUNT_MAX_DURATION = 50;   // 最长持续 ticks
    private static final float DISMOUNT_MIN_SPEED = 8.0F;  // 最低速度

    // 第二层：推开（基于攻击者速度）
    private static final int KNOCKBACK_MAX_DURATION = 135; // 最长持续 ticks
    private static final float KNOCKBACK_MIN_SPEED = 5.1F; // 最低速度

    // 第三层：伤害（基于相对速度）
    private static final int DAMAGE_MAX_DURATION = 225;    // 最长持续 ticks
    private static final float DAMAGE_MIN_SPEED = 4.6F;    // 相对速度阈值

    /**
     * 检测物品是否带有冲锋附魔
     * @param stack 物品堆
     * @param entity 实体
     * @return 如果带有冲锋附魔返回 true
     */
    public static boolean hasChargeEnchantment(ItemStack stack, LivingEntity entity) {
        // Without a level there is no registry to resolve the enchantment from, so a missing
        // entity or level counts as not enchanted.
        if (stack.isEmpty() || entity == null || entity.level() == null) {
            return false;
        }

        RegistryAccess registryAccess = entity.level().registryAccess();
        Optional<Holder.Reference<Enchantment>> enchantmentHolder = registryAccess
                .lookupOrThrow(Registries.ENCHANTMENT)
                .get(ModEnchantments.CHARGE);

        // Empty when the charge key has no entry in this level's enchantment registry, and that
        // case returns false instead of throwing.
        if (enchantmentHolder.isEmpty()) {
            return false;
        }

        // 检查物品自身的附魔
        if (stack.getEnchantmentLevel(enchantmentHolder.get()) > 0) {
            return true;
        }

        // 检查存储的附魔
        ItemEnchantments storedEnchantments = stack.getOrDefault(
                DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        // Stored enchantments are kept on an item without being applied to it, so a stack that
        // holds the charge level only there still returns true.
        return storedEnchantments.getLevel(enchantmentHolder.get()) > 0;
    }

    /**
     * 检测 ItemStack 是否有冲锋附魔（不需要实体）
     * @param stack 物品堆
     * @return 如果有冲锋附魔返回 true
     */
    public static boolean hasChargeEnchantmentFromStack(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }

        // Reads the holders on the stack itself, so no registry is needed; each holder is compared
        // with the charge key, and a zero level does not count.
        ItemEnchantments enchantments = stack.getTagEnchantments();
        for (net.minecraft.core.Holder<Enchantment> holder : enchantments.keySet()) {
            if (holder.is(ModEnchantments.CHARGE) && enchantments.getLevel(holder) > 0) {
                return true;
            }
        }

        // 检查存储附魔
        ItemEnchantments storedEnchantments = stack.getOrDefault(
                DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        for (net.minecraft.core.Holder<Enchantment> holder : storedEnchantments.keySet()) {
            if (holder.is(ModEnchantments.CHARGE) && storedEnchantments.getLevel(holder) > 0) {
                return true;
            }
        }

        return false;
    }

    // ==================== KineticWeapon 机制方法 ====================

    /**
     * 创建 KineticWeapon 组件配置
     * @return KineticWeapon 实例
     */
    public static KineticWeapon createChargeKineticWeapon() {
        // Arguments follow the constructor order: contact cooldown, delay, the three speed
        // conditions, forward movement, damage multiplier, then the use and hit sounds. Each
        // condition pairs a maximum duration in ticks with a minimum speed; the first two measure
        // attacker speed and the third measures relative speed.
        return new KineticWeapon(
                CONTACT_COOLDOWN_TICKS,  // 接触冷却
                DELAY_TICKS,             // 延迟 12 ticks
                KineticWeapon.Condition.ofAttackerSpeed(DISMOUNT_MAX_DURATION, DISMOUNT_MIN_SPEED),      // 下马层
                KineticWeapon.Condition.ofAttackerSpeed(KNOCKBACK_MAX_DURATION, KNOCKBACK_MIN_SPEED), // 推开层
                KineticWeapon.Condition.ofRelativeSpeed(DAMAGE_MAX_DURATION, DAMAGE_MIN_SPEED),  // 伤害层
                FORWARD_MOVEMENT,        // 移动距离
                DAMAGE_MULTIPLIER,       // 伤害倍率
                Optional.of(SoundEvents.SPEAR_USE),  // 使用音效
                Optional.of(SoundEvents.SPEAR_HIT)   // 击中音效
        );
    }

    // ==================== UseAnim 机制方法 ====================

    /**
     * 获取使用持续时间（蓄力时间，60 ticks = 3秒）
     */
    public static int getChargeUseDuration() {
        // Fixed at 60 ticks here rather than drawn from a constant, so it does not follow
        // DELAY_TICKS or the durations in the component.
        return 60;
    }

    /**
     * 获取前进移动距离（用于客户端移动）
     * 与 KineticWeapon 的 forwardMovement 保持一致
     */
    public static float getForwardMovement() {
        return FORWARD_MOVEMENT;
    }

    /**
     * 获取延迟后移动的开始延迟 tick 数
     */
    public static int getDelayTicks() {
        return DELAY_TICKS;
    }

}
