// Stand-in for Minecraft's Block (the game is not available here): only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL_IMMEDIATE = 11;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_SKIP_BLOCK_ENTITY_SIDEEFFECTS = 256;

    private final BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        this.defaultState = new BlockState(this);
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    /** Drops the stack as an item entity just outside the given face of the block. */
    public static void popResourceFromFace(Level level, BlockPos pos, Direction direction, ItemStack stack) {
        if (level.isClientSide() || stack.isEmpty()) return;
        double x = pos.getX() + 0.5 + direction.getStepX() * 0.75;
        double y = pos.getY() + 0.5 + direction.getStepY() * 0.75;
        double z = pos.getZ() + 0.5 + direction.getStepZ() * 0.75;
        level.addFreshEntity(new ItemEntity(level, x, y, z, stack));
    }
}
