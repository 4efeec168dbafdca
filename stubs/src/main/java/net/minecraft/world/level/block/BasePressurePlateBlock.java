// Stand-in for Minecraft's BasePressurePlateBlock (the game is not available here): only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BasePressurePlateBlock extends Block {
    public BasePressurePlateBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
