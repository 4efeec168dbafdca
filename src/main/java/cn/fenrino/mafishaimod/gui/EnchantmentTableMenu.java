package cn.fenrino.mafishaimod.gui;

import cn.fenrino.mafishaimod.item.ModItems;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.jetbrains.annotations.Nullable;

/**
 * 附魔台菜单：槽 0 输入，槽 1 Mafish，槽 2 结果，之后是玩家背包
 *
 * The working set of enchantments is read from the input only when the input stack changes, so
 * writing the result into slot 2 never resets the player's edits. Edits come from the two C2S
 * packets; the server then builds the result. No experience is charged and the Mafish is not used
 * up.
 */
public class EnchantmentTableMenu extends AbstractContainerMenu {
    private static final int INPUT_SLOT = 0;
    static final int MAFISH_SLOT = 1;
    private static final int RESULT_SLOT = 2;
    // 27 inventory slots and 9 hotbar slots follow the three table slots.
    private static final int INVENTORY_START = 3;
    private static final int INVENTORY_END = 39;
    // Same limit as the screen's name box.
    static final int MAX_NAME_LENGTH = 50;

    private final Container container;
    private final Player player;
    // 正在编辑的附魔，保持插入顺序
    private final Map<Holder<Enchantment>, Integer> tempEnchantments = new LinkedHashMap<>();
    // A copy of the input the working set was read from, so an in-place change is seen too.
    private ItemStack lastInput = ItemStack.EMPTY;
    // Null until a rename arrives: the input keeps its own name.
    @Nullable
    private String itemName;

    // 客户端：使用自己的容器，内容由服务端同步
    public EnchantmentTableMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, new SimpleContainer(3));
    }

    // 服务端：直接操作方块实体的容器
    public EnchantmentTableMenu(int containerId, Inventory playerInventory, Container container) {
        super(ModMenuTypes.ENCHANTMENT_TABLE.get(), containerId);
        this.container = container;
        this.player = playerInventory.player;

        // Slot positions of the anvil texture the screen draws.
        this.addSlot(new TableSlot(container, INPUT_SLOT, 27, 47) {
            // One item at a time, so the result can always be taken whole.
            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });
        this.addSlot(new TableSlot(container, MAFISH_SLOT, 76, 47) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(ModItems.MAFISH.get());
            }
        });
        this.addSlot(new Slot(container, RESULT_SLOT, 134, 47) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            // The result is an edited copy of the input, so taking it uses the input up.
            @Override
            public void onTake(Player player, ItemStack stack) {
                EnchantmentTableMenu.this.getSlot(INPUT_SLOT).set(ItemStack.EMPTY);
                super.onTake(player, stack);
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
        }

        // Reads the working set and, on the server, replaces any result left from an earlier visit.
        this.slotsChanged(container);
    }

    /**
     * Slots 0 and 1 tell the menu when they change; the block entity's container does not know it.
     */
    private class TableSlot extends Slot {
        TableSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public void setChanged() {
            super.setChanged();
            EnchantmentTableMenu.this.slotsChanged(this.container);
        }
    }

    @Override
    public void slotsChanged(Container changed) {
        readInputIfChanged();
        // The server builds the result; the client receives slot 2 from it.
        if (!this.player.level().isClientSide()) {
            this.createResult();
        }
        super.slotsChanged(changed);
    }

    /**
     * A new input brings its own enchantments and name and drops the previous edits.
     */
    private void readInputIfChanged() {
        ItemStack input = this.getInputItem();
        if (ItemStack.matches(input, this.lastInput)) {
            return;
        }
        this.lastInput = input.copy();
        this.tempEnchantments.clear();
        this.itemName = null;
        if (EnchantmentHelper.canStoreEnchantments(input)) {
            for (var entry : EnchantmentHelper.getEnchantmentsForCrafting(input).entrySet()) {
                this.tempEnchantments.put(entry.getKey(), entry.getIntValue());
            }
        }
    }

    public ItemStack getInputItem() {
        return this.container.getItem(INPUT_SLOT);
    }

    public Container getContainer() {
        return this.container;
    }

    public Map<Holder<Enchantment>, Integer> getTempEnchantments() {
        readInputIfChanged();
        return Collections.unmodifiableMap(this.tempEnchantments);
    }

    // 客户端只会对尚未存在的附魔发送 ADD
    public void addEnchantment(Holder<Enchantment> enchantment, int level) {
        readInputIfChanged();
        this.tempEnchantments.putIfAbsent(enchantment, this.clampLevel(enchantment, level));
    }

    public void removeEnchantment(Holder<Enchantment> enchantment) {
        readInputIfChanged();
        this.tempEnchantments.remove(enchantment);
    }

    public void setEnchantmentLevel(Holder<Enchantment> enchantment, int level) {
        readInputIfChanged();
        if (this.tempEnchantments.containsKey(enchantment)) {
            this.tempEnchantments.put(enchantment, this.clampLevel(enchantment, level));
        }
    }

    /**
     * The screen's bounds: 1 to the enchantment's maximum, or to 255 for a player with infinite
     * materials. The packets are not checked on the client's side, so they are enforced here.
     */
    private int clampLevel(Holder<Enchantment> enchantment, int level) {
        int max = this.player.hasInfiniteMaterials() ? 255 : enchantment.value().getMaxLevel();
        return Math.max(1, Math.min(level, max));
    }

    /**
     * Slot 2 becomes a copy of the input with the working set and the new name, or stays empty
     * without an input or without a Mafish in slot 1.
     */
    public void createResult() {
        readInputIfChanged();
        ItemStack input = this.getInputItem();
        if (input.isEmpty() || !this.container.getItem(MAFISH_SLOT).is(ModItems.MAFISH.get())) {
            this.container.setItem(RESULT_SLOT, ItemStack.EMPTY);
            return;
        }
        ItemStack result = input.copy();
        if (EnchantmentHelper.canStoreEnchantments(input)) {
            ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
            this.tempEnchantments.forEach(enchantments::set);
            // Books keep them as stored enchantments, everything else as enchantments.
            EnchantmentHelper.setEnchantments(result, enchantments.toImmutable());
        }
        if (this.itemName != null) {
            // 与铁砧相同：空白名称清除自定义名称，与原名相同则不改
            if (this.itemName.isBlank()) {
                result.remove(DataComponents.CUSTOM_NAME);
            } else if (!this.itemName.equals(input.getHoverName().getString())) {
                result.set(DataComponents.CUSTOM_NAME, Component.literal(this.itemName));
            }
        }
        this.container.setItem(RESULT_SLOT, result);
    }

    // 重命名包不会调用 createResult，所以这里刷新结果
    public void setItemName(String name) {
        readInputIfChanged();
        this.itemName = name.length() > MAX_NAME_LENGTH ? name.substring(0, MAX_NAME_LENGTH) : name;
        this.createResult();
    }

    @Override
    public boolean stillValid(Player player) {
        return this.container.stillValid(player);
    }

    /**
     * Result to the inventory (taking it); inventory to slot 1 for a Mafish, else to slot 0; slots
     * 0 and 1 back to the inventory.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index < INVENTORY_START) {
            if (!this.moveItemStackTo(stack, INVENTORY_START, INVENTORY_END, index == RESULT_SLOT)) {
                return ItemStack.EMPTY;
            }
        } else if (this.slots.get(MAFISH_SLOT).mayPlace(stack)) {
            if (!this.moveItemStackTo(stack, MAFISH_SLOT, MAFISH_SLOT + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(stack, INPUT_SLOT, INPUT_SLOT + 1, false)) {
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        if (index == RESULT_SLOT) {
            slot.onTake(player, original);
        }
        return original;
    }
}
