// Stand-in for Minecraft's ServerPlayer (the game is not available here): only what this mod calls.
package net.minecraft.server.level;

import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private int containerCounter;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    /** Creates the provider's menu and makes it the open one (containerMenu); the id, or empty when no menu was made. */
    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        this.containerCounter = this.containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(this.containerCounter, this.getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        this.containerMenu = menu;
        this.openScreenOnClient(menu, provider.getDisplayName());
        return OptionalInt.of(this.containerCounter);
    }

    /**
     * The open-screen packet, for this process's client when it is this player's: a menu of the same type and id on
     * the client player's inventory, the screen registered for the type, then the server menu's slot contents.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void openScreenOnClient(AbstractContainerMenu menu, Component title) {
        Minecraft mc = Minecraft.getInstance();
        RegisterMenuScreensEvent.ScreenConstructor screen = RegisterMenuScreensEvent.SCREENS.get(menu.getType());
        if (this != PacketDistributor.connectedPlayer || mc.player == null || screen == null) {
            return;
        }
        AbstractContainerMenu clientMenu = menu.getType().create(menu.containerId, mc.player.getInventory());
        mc.player.containerMenu = clientMenu;
        menu.addSlotListener((changed, slot, stack) -> clientMenu.getSlot(slot).set(stack.copy()));
        mc.setScreen(screen.create(clientMenu, mc.player.getInventory(), title));
    }

    /** The open menu's slot changes reach the client each tick. */
    @Override
    public void tick() {
        super.tick();
        if (this.containerMenu != null) {
            this.containerMenu.broadcastChanges();
        }
    }

    /**
     * The drop key: one item (or the whole stack) leaves the selected slot as an item entity; ItemTossEvent is posted
     * first and, if cancelled, the entity is not added. True when an item left the slot.
     */
    public boolean drop(boolean fullStack) {
        ItemStack selected = this.getInventory().getSelectedItem();
        if (selected.isEmpty()) {
            return false;
        }
        ItemStack removed = this.getInventory().removeItem(this.getInventory().selected, fullStack ? selected.getCount() : 1);
        ItemEntity item = this.createDroppedItem(removed, false);
        ItemTossEvent event = new ItemTossEvent(item, this);
        NeoForge.EVENT_BUS.post(event);
        if (!event.isCanceled()) {
            this.level().addFreshEntity(item);
        }
        return true;
    }
}
