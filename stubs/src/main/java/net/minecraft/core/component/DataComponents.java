// Stand-in for Minecraft's DataComponents (the game is not available here): only what this mod calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.KineticWeapon;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DataComponents {
    /** Enchantments saved as {"namespace:path": level}, resolved against the enchantment registry. */
    private static final Codec<ItemEnchantments> ENCHANTMENTS_CODEC = Codec.unboundedMap(Identifier.CODEC, Codec.INT).comapFlatMap(
            map -> {
                ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
                for (Map.Entry<Identifier, Integer> e : map.entrySet()) {
                    // Ids resolve against the one global RegistryAccess.STANDIN, not against a
                    // registry carried by the ops as in the game.
                    Holder<Enchantment> holder = RegistryAccess.STANDIN.lookupOrThrow(Registries.ENCHANTMENT)
                            .get(ResourceKey.create(Registries.ENCHANTMENT, e.getKey())).orElse(null);
                    if (holder == null) {
                        return DataResult.error(() -> "Unknown enchantment " + e.getKey());
                    }
                    mutable.set(holder, e.getValue());
                }
                return DataResult.success(mutable.toImmutable());
            },
            enchantments -> {
                Map<Identifier, Integer> map = new LinkedHashMap<>();
                for (Object2IntMap.Entry<Holder<Enchantment>> e : enchantments.entrySet()) {
                    map.put(e.getKey().unwrapKey().orElseThrow().identifier(), e.getIntValue());
                }
                return map;
            });

    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
            CompoundTag.CODEC.xmap(CustomData::of, CustomData::copyTag));
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", ComponentSerialization.CODEC);
    /**
     * Lore, tooltip_display, tool, blocks_attacks and kinetic_weapon get no codec here, so they
     * are not saved with the stack, while the game saves all of them.
     */
    public static final DataComponentType<ItemLore> LORE = register("lore", null);
    public static final DataComponentType<TooltipDisplay> TOOLTIP_DISPLAY = register("tooltip_display", null);
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", ENCHANTMENTS_CODEC);
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments", ENCHANTMENTS_CODEC);
    public static final DataComponentType<Tool> TOOL = register("tool", null);
    public static final DataComponentType<BlocksAttacks> BLOCKS_ATTACKS = register("blocks_attacks", null);
    public static final DataComponentType<KineticWeapon> KINETIC_WEAPON = register("kinetic_weapon", null);

    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        DataComponentType.Builder<T> builder = DataComponentType.builder();
        if (codec != null) {
            builder.persistent(codec);
        }
        DataComponentType<T> type = builder.build();
        Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name), type);
        return type;
    }
}
