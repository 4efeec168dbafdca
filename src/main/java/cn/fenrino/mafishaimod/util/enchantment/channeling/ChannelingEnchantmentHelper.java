package cn.fenrino.mafishaimod.util.enchantment.channeling;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.Vec3;

/**
 * Helper class for handling Channeling enchantment logic.
 */
public class ChannelingEnchantmentHelper {

    /**
     * Checks if the ItemStack has the Channeling enchantment.
     *
     * @param stack The ItemStack to check (must not be null)
     * @param entity The entity holding the item (used to get registry access)
     * @return true if the item has Channeling enchantment
     */
    public static boolean hasChannelingEnchantment(ItemStack stack, LivingEntity entity) {
        // Returns false rather than throwing when the stack is empty or there is no entity or
        // level to resolve the enchantment registry from.
        if (stack.isEmpty() || entity == null || entity.level() == null) {
            return false;
        }

        // Channeling is resolved through the level's registry. lookupOrThrow fails only if the
        // whole enchantment registry is absent; a missing Channeling entry gives an empty
        // Optional, handled below.
        RegistryAccess registryAccess = entity.level().registryAccess();
        var enchantmentHolder = registryAccess
                .lookupOrThrow(Registries.ENCHANTMENT)
                .get(Enchantments.CHANNELING);

        if (enchantmentHolder.isEmpty()) {
            return false;
        }

        // 1. Check normal enchantments on the item
        // If the Channeling level is > 0, return true
        int normalLevel = stack.getEnchantmentLevel(enchantmentHolder.get());
        // Enchantments applied to the item take precedence, so stored enchantments are read only
        // when none are applied.
        if (normalLevel > 0) {
            return true;
        }

        // 2. Check stored enchantments (e.g., Enchanted Book)
        ItemEnchantments storedEnchantments = stack.getOrDefault(
                DataComponents.STORED_ENCHANTMENTS,
                ItemEnchantments.EMPTY
        );

        // Stacks without the stored-enchantments component fall back to EMPTY and report level 0,
        // never null.
        return storedEnchantments.getLevel(enchantmentHolder.get()) > 0;
    }

    /**
     * Checks if the ItemStack has the Channeling enchantment from the stack itself without relying on entity.
     * This method reads enchantments directly from the ItemStack.
     *
     * @param stack The ItemStack to check
     * @return true if the item has Channeling enchantment on stack level
     */
    public static boolean hasChannelingEnchantmentFromStack(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }

        // 优先检查物品堆叠上的附魔
        // 使用 getTagEnchantments() 直接从物品堆叠读取
        ItemEnchantments enchantments = stack.getTagEnchantments();
        // holder.is matches by resource key, so no registry access is needed. This lets the check
        // work from the stack alone.
        for (Holder<Enchantment> holder : enchantments.keySet()) {
            if (holder.is(Enchantments.CHANNELING)) {
                int level = enchantments.getLevel(holder);
                if (level > 0) {
                    return true;
                }
            }
        }

        // 如果物品上没有，检查存储的附魔（附魔书等）
        ItemEnchantments storedEnchantments = stack.getOrDefault(
                DataComponents.STORED_ENCHANTMENTS,
                ItemEnchantments.EMPTY
        );

        for (Holder<Enchantment> holder : storedEnchantments.keySet()) {
            if (holder.is(Enchantments.CHANNELING)) {
                int level = storedEnchantments.getLevel(holder);
                if (level > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Gets the Channeling enchantment level from the ItemStack.
     *
     * @param stack The ItemStack to check (must not be null)
     * @param level The ServerLevel (used to get registry access, must not be null)
     * @return The enchantment level, or 0 if not present
     */
    public static int getChannelingLevel(ItemStack stack, ServerLevel level) {
        if (stack.isEmpty()) {
            return 0;
        }

        RegistryAccess registryAccess = level.registryAccess();
        var enchantmentHolder = registryAccess
                .lookupOrThrow(Registries.ENCHANTMENT)
                .get(Enchantments.CHANNELING);

        if (enchantmentHolder.isEmpty()) {
            return 0;
        }

        // 1. Check normal enchantments on the item
        int normalLevel = stack.getEnchantmentLevel(enchantmentHolder.get());
        if (normalLevel > 0) {
            // When a stack carries both, the applied level wins. For example, applied 2 and stored
            // 3 returns 2.
            return normalLevel;
        }

        // 2. Check stored enchantments (e.g., Enchanted Book)
        ItemEnchantments storedEnchantments = stack.getOrDefault(
                DataComponents.STORED_ENCHANTMENTS,
                ItemEnchantments.EMPTY
        );

        return storedEnchantments.getLevel(enchantmentHolder.get());
    }

    /**
     * Gets the Channeling enchantment level from the ItemStack itself without relying on level or entity.
     * This method reads enchantments directly from the ItemStack.
     *
     * @param stack The ItemStack to check
     * @return The enchantment level, or 0 if not present
     */
    public static int getChannelingLevelFromStack(ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }

        // 优先检查物品堆叠上的附魔
        // 使用 getTagEnchantments() 直接从物品堆叠读取
        ItemEnchantments enchantments = stack.getTagEnchantments();
        for (Holder<Enchantment> holder : enchantments.keySet()) {
            if (holder.is(Enchantments.CHANNELING)) {
                int level = enchantments.getLevel(holder);
                if (level > 0) {
                    return level;
                }
            }
        }

        // 如果物品上没有，检查存储的附魔（附魔书等）
        ItemEnchantments storedEnchantments = stack.getOrDefault(
                DataComponents.STORED_ENCHANTMENTS,
                ItemEnchantments.EMPTY
        );

        for (Holder<Enchantment> holder : storedEnchantments.keySet()) {
            if (holder.is(Enchantments.CHANNELING)) {
                // The first stored Channeling entry is returned as is, even if it is 0, which
                // matches the final fallback.
                return storedEnchantments.getLevel(holder);
            }
        }

        return 0;
    }

    /**
     * Summons lightning bolts at the target's position based on Channeling level.
     * Number of lightning strikes equals the Channeling level.
     *
     * @param level The ServerLevel where lightning will be summoned
     * @param target The entity to strike lightning at (typically the hit entity)
     * @param stack The ItemStack to check for Channeling enchantment
     * @param source The entity that caused the lightning (for damage attribution)
     */
    public static void summonLightning(ServerLevel level, Entity target, ItemStack stack, Entity source) {
        int channelingLevel = getChannelingLevel(stack, level);
        // A stack without Channeling summons nothing.
        if (channelingLevel <= 0) {
            return;
        }

        summonLightningAt(level, target.position(), channelingLevel, source);
    }

    /**
     * Summons lightning bolts at a specific position.
     * Number of lightning strikes equals the specified count.
     *
     * @param level The ServerLevel where lightning will be summoned
     * @param pos The position to strike lightning at
     * @param lightningCount The number of lightning strikes
     * @param source The entity that caused the lightning (for damage attribution)
     */
    public static void summonLightningAt(ServerLevel level, Vec3 pos, int lightningCount, Entity source) {
        // One bolt per count; a count of zero or less spawns nothing.
        for (int i = 0; i < lightningCount; i++) {
            // Summon lightning with some random offset for multiple strikes
            double offsetX = i > 0 ? (level.random.nextDouble() - 0.5) * 2.0 : 0.0;
            double offsetZ = i > 0 ? (level.random.nextDouble() - 0.5) * 2.0 : 0.0;
            
            LightningBolt lightning = new LightningBolt(EntityType.LIGHTNING_BOLT, level);
            lightning.setPos(pos.x + offsetX, pos.y, pos.z + offsetZ);
            // Only a ServerPlayer is recorded as the cause; any other source leaves the cause
            // null.
            lightning.setCause(source instanceof ServerPlayer sp ? sp : null);
            level.addFreshEntity(lightning);
        }
    }

    /**
     * Summons lightning bolts at a block position.
     * Convenience method that converts BlockPos to Vec3.
     *
     * @param level The ServerLevel where lightning will be summoned
     * @param blockPos The block position to strike lightning at
     * @param lightningCount The number of lightning strikes
     * @param source The entity that caused the lightning (for damage attribution)
     */
    public static void summonLightningAtBlock(ServerLevel level, BlockPos blockPos, int lightningCount, Entity source) {
        // Centres the bolt horizontally on the block at its bottom face height. For example, (3,
        // 64, -2) becomes (3.5, 64.0, -1.5).
        Vec3 pos = new Vec3(
                blockPos.getX() + 0.5,
                blockPos.getY(),
                blockPos.getZ() + 0.5
        );
        summonLightningAt(level, pos, lightningCount, source);
    }
}
