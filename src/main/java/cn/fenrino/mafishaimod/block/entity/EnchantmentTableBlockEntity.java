/*
 * Block entity behind the enchantment table. It keeps three item slots, saves them with the world,
 * and opens EnchantmentTableMenu on that same container, so changes made in the menu land directly
 * in the stored items. Every change in the container is forwarded to the block entity's
 * setChanged, which marks it for saving. Saving and loading map slot i to the key "Item" + i.
 */
package cn.fenrino.mafishaimod.block.entity;

import cn.fenrino.mafishaimod.gui.EnchantmentTableMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * 附魔台 BlockEntity，保存3个物品槽的内容
 */
public class EnchantmentTableBlockEntity extends BlockEntity implements MenuProvider {

    // 内部容器 - 存储3个物品
    private final SimpleContainer container = new SimpleContainer(3) {
        // Without this forward to the outer setChanged, slot changes made through the menu would
        // not mark the block entity dirty and could be lost when it unloads.
        @Override
        public void setChanged() {
            super.setChanged();
            EnchantmentTableBlockEntity.this.setChanged();
        }
    };

    public EnchantmentTableBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.ENCHANTMENT_TABLE.get(), pos, blockState);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // 保存容器内容
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            // Empty slots write no key, so an empty table stores nothing; items only in slots 0
            // and 2 produce the keys Item0 and Item2.
            if (!stack.isEmpty()) {
                out.store("Item" + i, ItemStack.CODEC, stack);
            }
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // 加载容器内容
        for (int i = 0; i < container.getContainerSize(); i++) {
            // A missing key reads as EMPTY, and the slot is then left as it is rather than
            // cleared; with Item1 absent, slot 1 keeps whatever the container already held.
            ItemStack stack = in.read("Item" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY);
            if (!stack.isEmpty()) {
                container.setItem(i, stack);
            }
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.mafishaimod.enchantment_table");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu receives this.container itself rather than a copy, so two players who open the
        // same table share one set of slots.
        return new EnchantmentTableMenu(containerId, playerInventory, this.container);
    }

    // 获取容器（供 Menu 使用）
    public Container getContainer() {
        return container;
    }
}
