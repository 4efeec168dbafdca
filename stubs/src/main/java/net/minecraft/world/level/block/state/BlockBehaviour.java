// Stand-in for Minecraft's BlockBehaviour (the game is not available here): only what this mod calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** Called through BlockState.useWithoutItem when a player uses the block with an empty hand. */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    public static class Properties {
        boolean requiresCorrectToolForDrops;
        float destroyTime;

        public static Properties of() {
            return new Properties();
        }

        /**
         * Ignores its argument, as mapColor and instrument do; the game stores all three.
         */
        public Properties setId(ResourceKey<Block> id) {
            return this;
        }

        public Properties mapColor(MapColor mapColor) {
            return this;
        }

        public Properties instrument(NoteBlockInstrument instrument) {
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        /**
         * Drops the explosion resistance, which the game keeps alongside destroy time.
         */
        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            return this;
        }
    }
}
