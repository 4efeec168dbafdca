// Stand-in for NeoForge's RegisterMenuScreensEvent (the loader is not available here): only what this mod calls.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterMenuScreensEvent extends Event implements IModBusEvent {
    /** Every menu type's registered screen, for the client stand-in to open (ServerPlayer.openMenu). */
    public static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new LinkedHashMap<>();

    public <M extends AbstractContainerMenu, U extends AbstractContainerScreen<M>> void register(
            MenuType<? extends M> menuType, ScreenConstructor<M, U> constructor) {
        SCREENS.put(menuType, constructor);
    }

    /** What was registered, for the host. */
    public Map<MenuType<?>, ScreenConstructor<?, ?>> getScreens() {
        return SCREENS;
    }

    /** U's bound does not name M, so javac can infer U from an implicitly typed lambda. */
    @FunctionalInterface
    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends AbstractContainerScreen<?>> {
        U create(M menu, Inventory inventory, Component title);
    }
}
