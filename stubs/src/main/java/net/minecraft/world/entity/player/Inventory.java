// Stand-in for Minecraft's Inventory (the game is not available here): only what this mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** Slots 0-8 hotbar, 9-35 main, 36-39 feet/legs/chest/head, 40 off hand. */
public class Inventory implements Container {
    private static final int INVENTORY_SIZE = 36;
    private static final int SLOT_OFFHAND = 40;

    public final Player player;
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(41, ItemStack.EMPTY));
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    /** Inventory index holding the equipment slot, or -1 (body). */
    static int slotIndex(EquipmentSlot slot, int selected) {
        return switch (slot) {
            case MAINHAND -> selected;
            case OFFHAND -> SLOT_OFFHAND;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
            default -> -1;
        };
    }

    public ItemStack getSelectedItem() {
        return this.items.get(this.selected);
    }

    public int getContainerSize() {
        return this.items.size();
    }

    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < this.items.size() ? this.items.get(slot) : ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < this.items.size()) {
            this.items.set(slot, stack);
        }
    }

    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = this.getItem(slot);
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = stack.split(amount);
        if (stack.isEmpty()) {
            this.setItem(slot, ItemStack.EMPTY);
        }
        return taken;
    }

    /**
     * Does nothing, unlike Minecraft, which counts each change.
     */
    public void setChanged() {
    }

    public boolean stillValid(Player player) {
        return player == this.player;
    }

    /** Merges into matching stacks of the 36 main slots, then fills empty ones; the given stack shrinks by what went in. True when all of it fit. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // Only the 36 main slots take part, unlike Minecraft, which first tries to merge into the
        // selected slot and the off hand.
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack existing = this.items.get(i);
            if (!existing.isEmpty() && sameItemSameComponents(existing, stack)) {
                int room = existing.getMaxStackSize() - existing.getCount();
                int moved = Math.min(room, stack.getCount());
                if (moved > 0) {
                    existing.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (this.items.get(i).isEmpty()) {
                int moved = Math.min(stack.getMaxStackSize(), stack.getCount());
                this.items.set(i, stack.copyWithCount(moved));
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }

    private static boolean sameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && ItemStack.matches(a.copyWithCount(1), b.copyWithCount(1));
    }
}
