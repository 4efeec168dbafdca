/*
 * Holds resource keys for six enchantments in the mafishaimod namespace. Nothing here creates or
 * registers an enchantment, so each key finds a holder only if the enchantment registry already
 * has an entry with that exact id. Callers look up these keys through a registry to read an
 * enchantment's level on a stack.
 */
package cn.fenrino.mafishaimod.enchantment;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

public class ModEnchantments {

    /**
     * The path string must match the enchantment entry's id character for character, or a lookup
     * by this key finds nothing.
     */
    public static final ResourceKey<Enchantment> CHARGE = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("mafishaimod", "charge")
    );

    public static final ResourceKey<Enchantment> THROWING = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("mafishaimod", "throwing")
    );

    public static final ResourceKey<Enchantment> REDIRECT_PROJECTILE = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("mafishaimod", "redirect_projectile")
    );

    public static final ResourceKey<Enchantment> BLOCKING = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("mafishaimod", "blocking")
    );

    public static final ResourceKey<Enchantment> EXECUTE_LINE = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("mafishaimod", "execute_line")
    );

    public static final ResourceKey<Enchantment> UNLIMITED_BLADE_WORKS = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("mafishaimod", "unlimited_blade_works")
    );
}
