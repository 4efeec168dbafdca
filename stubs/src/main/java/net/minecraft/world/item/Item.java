// Stand-in for Minecraft's Item (the game is not available here): only what this mod calls.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;

public class Item {
    final ResourceKey<Item> id;
    final Map<DataComponentType<?>, Object> components;
    final int maxStackSize;
    final int maxDamage;
    ItemAttributeModifiers attributeModifiers = ItemAttributeModifiers.EMPTY;

    /**
     * A Properties without an id is accepted here and such an item gets the plain name "item";
     * Minecraft throws when the id was never set.
     */
    public Item(Item.Properties properties) {
        this.id = properties.id;
        this.components = new LinkedHashMap<>(properties.components);
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        return false;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 0;
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public Component getName(ItemStack stack) {
        if (id == null) {
            return Component.literal("item");
        }
        return Component.translatable("item." + id.identifier().getNamespace() + "." + id.identifier().getPath());
    }

    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltipAdder, TooltipFlag flag) {
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    @Override
    public String toString() {
        return id == null ? "item" : id.identifier().toString();
    }

    public interface TooltipContext {
    }

    public static class Properties {
        ResourceKey<Item> id;
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        int maxStackSize = 64;
        int maxDamage;

        public Properties() {
            components.put(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        /**
         * Ignored here: no component is added, whereas Minecraft gives the item a damage-resistant
         * component.
         */
        public Properties fireResistant() {
            return this;
        }

        /**
         * The slot is ignored and no equippable component is set, unlike Minecraft.
         */
        public Properties equippable(EquipmentSlot slot) {
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }
}
