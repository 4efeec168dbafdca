// Stand-in for Minecraft's SnowLayerBlock (the game is not available here): only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class SnowLayerBlock extends Block {
    public SnowLayerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
