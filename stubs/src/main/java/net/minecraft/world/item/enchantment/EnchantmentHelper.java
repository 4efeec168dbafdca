// Stand-in for Minecraft's EnchantmentHelper (the game is not available here): only what this mod calls.
package net.minecraft.world.item.enchantment;

import java.util.function.Consumer;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class EnchantmentHelper {
    public static ItemStack createBook(EnchantmentInstance instance) {
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        enchantments.set(instance.enchantment(), instance.level());
        book.set(DataComponents.STORED_ENCHANTMENTS, enchantments.toImmutable());
        return book;
    }

    public static boolean canStoreEnchantments(ItemStack stack) {
        return stack.has(DataComponents.ENCHANTMENTS) || stack.has(DataComponents.STORED_ENCHANTMENTS);
    }

    /** Books keep their enchantments in STORED_ENCHANTMENTS, everything else in ENCHANTMENTS. */
    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        if (stack.has(DataComponents.STORED_ENCHANTMENTS)) {
            return stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        }
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    /** Writes to the same component getEnchantmentsForCrafting reads. */
    public static void setEnchantments(ItemStack stack, ItemEnchantments enchantments) {
        if (stack.has(DataComponents.STORED_ENCHANTMENTS)) {
            stack.set(DataComponents.STORED_ENCHANTMENTS, enchantments);
        } else {
            stack.set(DataComponents.ENCHANTMENTS, enchantments);
        }
    }

    /** Sum over the stack's enchantments of their "trident_spin_attack_strength" times level (riptide's data carries it). */
    public static float getTridentSpinAttackStrength(ItemStack stack, LivingEntity entity) {
        float strength = 0.0F;
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : stack.getTagEnchantments().entrySet()) {
            strength += entry.getKey().value().tridentSpinAttackStrength() * entry.getIntValue();
        }
        return strength;
    }

    /**
     * Returns the damage unchanged here; Minecraft lets the weapon's enchantments change it.
     */
    public static float modifyDamage(ServerLevel level, ItemStack weapon, Entity target, DamageSource damageSource, float damage) {
        return damage;
    }

    /**
     * This and the overload below do nothing in this stub; Minecraft runs the post-attack effects
     * of enchantments there.
     */
    public static void doPostAttackEffects(ServerLevel level, Entity target, DamageSource damageSource) {
    }

    public static void doPostAttackEffectsWithItemSourceOnBreak(ServerLevel level, Entity target, DamageSource damageSource,
                                                                ItemStack weapon, Consumer<Item> onBreak) {
    }

    /**
     * Empty here; Minecraft runs the weapon's hit-block enchantment effects.
     */
    public static void onHitBlock(ServerLevel level, ItemStack weapon, LivingEntity owner, Entity entity, EquipmentSlot slot,
                                  Vec3 hitPosition, BlockState state, Consumer<Item> onBreak) {
    }

    /**
     * This and the luck bonus below are fixed at zero here; Minecraft derives both from the rod's
     * enchantments.
     */
    public static float getFishingTimeReduction(ServerLevel level, ItemStack rod, Entity fisher) {
        return 0.0F;
    }

    public static int getFishingLuckBonus(ServerLevel level, ItemStack rod, Entity fisher) {
        return 0;
    }
}
