/*
 * Registers one menu type in the mafishaimod namespace through a deferred register. register must
 * be handed the mod event bus, or the menu entry is never created when registries are built.
 */
package cn.fenrino.mafishaimod.gui;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(
            Registries.MENU,
            "mafishaimod"
    );

    public static final DeferredHolder<MenuType<?>, MenuType<EnchantmentTableMenu>> ENCHANTMENT_TABLE = MENUS.register(
            "enchantment_table",
            () -> new MenuType<>(EnchantmentTableMenu::new, FeatureFlags.DEFAULT_FLAGS)
    );

    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
