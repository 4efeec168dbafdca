// Stand-in for Minecraft's ItemStack (the game is not available here): only what this mod calls.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    /** Saved as {id, count, damage, components: {type id: value}}; only components with a codec are kept. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            Map<String, T> out = new LinkedHashMap<>();
            if (stack.isEmpty()) {
                return DataResult.success(ops.createMap(out));
            }
            out.put("id", ops.createString(String.valueOf(BuiltInRegistries.ITEM.getKey(stack.item))));
            out.put("count", ops.createInt(stack.count));
            out.put("damage", ops.createInt(stack.damage));
            // Every component with a codec is written, including those the item supplies by
            // default; Minecraft saves only the changes against the item's defaults and keeps
            // damage as a component, not as a separate key.
            Map<String, T> components = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Object> entry : stack.components.entrySet()) {
                if (entry.getKey().codec() != null) {
                    components.put(String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey())),
                            encodeComponent(ops, entry.getKey(), entry.getValue()));
                }
            }
            out.put("components", ops.createMap(components));
            return DataResult.success(ops.createMap(out));
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                if (!map.containsKey("id")) {
                    return DataResult.success(ItemStack.EMPTY);
                }
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(ops.getStringValue(map.get("id")).getOrThrow()));
                ItemStack stack = new ItemStack(item, ops.getNumberValue(map.get("count")).getOrThrow().intValue());
                stack.damage = ops.getNumberValue(map.get("damage")).getOrThrow().intValue();
                for (Map.Entry<String, T> entry : ops.getMap(map.get("components")).getOrThrow().entrySet()) {
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(entry.getKey()));
                    stack.components.put(type, type.codec().parse(ops, entry.getValue()).getOrThrow());
                }
                return DataResult.success(stack);
            });
        }
    };
    /** Like OPTIONAL_CODEC, but an empty stack is an error both ways. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            return stack.isEmpty() ? DataResult.error(() -> "Item must not be minecraft:air") : OPTIONAL_CODEC.encodeStart(ops, stack);
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return OPTIONAL_CODEC.parse(ops, input).flatMap(stack -> stack.isEmpty()
                    ? DataResult.error(() -> "Item must not be minecraft:air") : DataResult.success(stack));
        }
    };

    @SuppressWarnings("unchecked")
    private static <T, V> T encodeComponent(DynamicOps<T> ops, DataComponentType<V> type, Object value) {
        return type.codec().encodeStart(ops, (V) value).getOrThrow();
    }

    private final Item item;
    private int count;
    private int damage;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
        if (item != null) {
            components.putAll(item.components);
        }
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return !isEmpty() && BuiltInRegistries.ITEM.wrapAsHolder(item).is(tag);
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void shrink(int amount) {
        setCount(count - amount);
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public int getMaxStackSize() {
        return isEmpty() ? 64 : item.maxStackSize;
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.components.clear();
        copy.components.putAll(components);
        copy.damage = damage;
        return copy;
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copyWithCount(int newCount) {
        ItemStack copy = copy();
        if (!copy.isEmpty()) {
            copy.setCount(newCount);
        }
        return copy;
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) {
            return true;
        }
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.item == b.item && a.count == b.count && a.damage == b.damage && a.components.equals(b.components);
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) {
            return null;
        }
        if (value == null) {
            return (T) components.remove(type);
        }
        return (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public Component getHoverName() {
        Component customName = get(DataComponents.CUSTOM_NAME);
        if (customName != null) {
            return customName;
        }
        return isEmpty() ? Component.literal("air") : item.getName(this);
    }

    public int getUseDuration(LivingEntity entity) {
        return isEmpty() ? 0 : item.getUseDuration(this, entity);
    }

    public ItemUseAnimation getUseAnimation() {
        return isEmpty() ? ItemUseAnimation.NONE : item.getUseAnimation(this);
    }

    /**
     * Does nothing here; Minecraft passes each use tick on to the item.
     */
    public void onUseTick(Level level, LivingEntity livingEntity, int remainingUseDuration) {
    }

    public ItemEnchantments getTagEnchantments() {
        return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    public int getEnchantmentLevel(Holder<Enchantment> enchantment) {
        return getTagEnchantments().getLevel(enchantment);
    }

    public boolean hasFoil() {
        return !getTagEnchantments().isEmpty() || !getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty();
    }

    public ItemAttributeModifiers getAttributeModifiers() {
        return isEmpty() ? ItemAttributeModifiers.EMPTY : item.attributeModifiers;
    }

    public boolean isDamageableItem() {
        return !isEmpty() && item.maxDamage > 0;
    }

    public void setDamageValue(int damage) {
        // Only negative values are clamped here; Minecraft also caps the damage at the item's
        // maximum.
        this.damage = Math.max(0, damage);
    }

    public int getMaxDamage() {
        return isEmpty() ? 0 : item.maxDamage;
    }

    public boolean nextDamageWillBreak() {
        return isDamageableItem() && damage >= getMaxDamage() - 1;
    }

    public void hurtWithoutBreaking(int amount, Player player) {
        // Enchantments such as Unbreaking play no part here, while Minecraft lets them lower or
        // cancel the damage.
        if (isDamageableItem() && (player == null || !player.hasInfiniteMaterials())) {
            setDamageValue(Math.min(damage + amount, getMaxDamage() - 1));
        }
    }

    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        Item broken = getItem();
        if (hurt(amount, entity)) {
            entity.onEquippedItemBroken(broken, slot);
        }
    }

    public void hurtAndBreak(int amount, ServerLevel level, LivingEntity entity, Consumer<Item> onBreak) {
        Item broken = getItem();
        if (hurt(amount, entity)) {
            onBreak.accept(broken);
        }
    }

    private boolean hurt(int amount, LivingEntity entity) {
        if (!isDamageableItem() || amount <= 0) {
            return false;
        }
        if (entity instanceof Player player && player.hasInfiniteMaterials()) {
            return false;
        }
        // The full amount is added, with no Unbreaking roll as in Minecraft; for example, damage
        // 249 on the 250-use iron sword plus 1 reaches 250, so the stack loses one item and damage
        // resets to 0.
        setDamageValue(damage + amount);
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
            return true;
        }
        return false;
    }

    public void consume(int amount, LivingEntity entity) {
        if (!(entity instanceof Player player && player.hasInfiniteMaterials())) {
            shrink(amount);
        }
    }

    public ItemStack consumeAndReturn(int amount, LivingEntity entity) {
        ItemStack taken = copyWithCount(amount);
        consume(amount, entity);
        return taken;
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        // Any TOOL component counts as right here, whatever its rules say; Minecraft checks the
        // tool's rules against the block.
        Tool tool = get(DataComponents.TOOL);
        return tool != null || !state.requiresCorrectToolForDrops();
    }

    /**
     * Emits no game event here, unlike Minecraft.
     */
    public void causeUseVibration(Entity entity, Holder<GameEvent> event) {
    }

    @Override
    public String toString() {
        return getCount() + " " + (isEmpty() ? "air" : item.toString());
    }
}
