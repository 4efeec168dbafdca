// Stand-in for Minecraft's AbstractContainerMenu (the game is not available here): only what this mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<ContainerListener> listeners = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    public void addSlotListener(ContainerListener listener) {
        // Minecraft ignores a listener that is already added and then only broadcasts changes;
        // this stub adds duplicates and reports every slot to the new listener at once.
        listeners.add(listener);
        for (int i = 0; i < slots.size(); i++) {
            lastSlots.set(i, slots.get(i).getItem().copy());
            listener.slotChanged(this, i, lastSlots.get(i));
        }
    }

    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack current = slots.get(i).getItem();
            if (!ItemStack.matches(current, lastSlots.get(i))) {
                ItemStack copy = current.copy();
                lastSlots.set(i, copy);
                for (ContainerListener listener : listeners) {
                    listener.slotChanged(this, i, copy);
                }
            }
        }
    }

    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        // Merge into slots that already hold the same item and components.
        for (int n = 0; n < endIndex - startIndex && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverseDirection ? endIndex - 1 - n : startIndex + n);
            ItemStack target = slot.getItem();
            if (!target.isEmpty() && sameItemSameComponents(stack, target)) {
                int max = slot.getMaxStackSize(target);
                int room = max - target.getCount();
                if (room > 0) {
                    int amount = Math.min(room, stack.getCount());
                    target.grow(amount);
                    stack.shrink(amount);
                    slot.setChanged();
                    moved = true;
                }
            }
        }
        // Then fill empty slots.
        for (int n = 0; n < endIndex - startIndex && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverseDirection ? endIndex - 1 - n : startIndex + n);
            if (!slot.hasItem() && slot.mayPlace(stack)) {
                int amount = Math.min(slot.getMaxStackSize(stack), stack.getCount());
                // Minecraft stops after filling the first empty slot; this stub keeps filling
                // empty slots until the stack runs out.
                slot.set(stack.split(amount));
                moved = true;
            }
        }
        return moved;
    }

    private static boolean sameItemSameComponents(ItemStack a, ItemStack b) {
        return ItemStack.matches(a.copyWithCount(1), b.copyWithCount(1));
    }
}
