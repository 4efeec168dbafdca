// Stand-in for Minecraft's BaseRailBlock (the game is not available here): only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BaseRailBlock extends Block {
    public BaseRailBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
