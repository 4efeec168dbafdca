/*
 * Places an enchanting table whose items live in a block entity made for each placed block. A
 * bare-hand use on the server opens that entity's menu for the player, and both sides report the
 * use as a success.
 */
package cn.fenrino.mafishaimod.block;

import cn.fenrino.mafishaimod.block.entity.EnchantmentTableBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * 附魔台方块：物品存放在 EnchantmentTableBlockEntity 中，右键打开菜单
 */
public class ModEnchantmentTableBlock extends Block implements EntityBlock {

    public ModEnchantmentTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each position gets its own entity, so two tables never share slots.
        return new EnchantmentTableBlockEntity(pos, state);
    }

    /**
     * The block entity is the MenuProvider, so the menu works on its live container. Only the
     * server opens it; the client just reports success.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The pattern check skips opening when the position holds no entity of this type, yet the
        // use still counts as handled.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof EnchantmentTableBlockEntity blockEntity) {
            player.openMenu(blockEntity);
        }
        return InteractionResult.SUCCESS;
    }
}
