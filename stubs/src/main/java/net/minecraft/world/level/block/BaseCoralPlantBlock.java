// Stand-in for Minecraft's BaseCoralPlantBlock (the game is not available here): only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BaseCoralPlantBlock extends Block {
    public BaseCoralPlantBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
