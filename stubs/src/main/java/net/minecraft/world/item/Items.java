// Stand-in for Minecraft's Items (the game is not available here): only what this mod calls.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class Items {
    public static final Item AIR = register("air", new Item(properties("air")));
    public static final Item STICK = register("stick", new Item(properties("stick")));
    public static final Item HANGING_ROOTS = register("hanging_roots", new Item(properties("hanging_roots")));
    public static final Item IRON_SWORD = register("iron_sword", ironSword());
    public static final Item ENCHANTED_BOOK = register("enchanted_book", enchantedBook());
    public static final Item ARROW = register("arrow", new Item(properties("arrow")));
    public static final Item ENDER_PEARL = register("ender_pearl", new EnderpearlItem(properties("ender_pearl").stacksTo(16)));

    private static Item.Properties properties(String name) {
        return new Item.Properties().setId(ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name)));
    }

    private static Item register(String name, Item item) {
        BuiltInRegistries.ITEM.register(ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name)), item);
        return item;
    }

    private static Item ironSword() {
        Item.Properties properties = properties("iron_sword").stacksTo(1);
        properties.maxDamage = 250;
        Item item = new Item(properties);
        // Only an attack damage modifier is set; Minecraft's iron sword also has an attack speed
        // modifier.
        item.attributeModifiers = new ItemAttributeModifiers(List.of(new ItemAttributeModifiers.Entry(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(Identifier.withDefaultNamespace("base_attack_damage"), 5.0, AttributeModifier.Operation.ADD_VALUE))));
        return item;
    }

    private static Item enchantedBook() {
        Item.Properties properties = properties("enchanted_book").stacksTo(1);
        properties.components.remove(DataComponents.ENCHANTMENTS);
        properties.components.put(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        return new Item(properties);
    }

    static {
        // Only the iron sword goes in the SWORDS tag here, while Minecraft's tag holds every
        // sword.
        BuiltInRegistries.ITEM.addToTag(ItemTags.SWORDS, IRON_SWORD);
    }
}
