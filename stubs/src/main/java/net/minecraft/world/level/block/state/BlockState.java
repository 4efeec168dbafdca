// Stand-in for Minecraft's BlockState (the game is not available here): only what this mod calls.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Blocks here have no properties, so each block has exactly one state (its defaultBlockState()),
 * and states can be compared by identity.
 */
public final class BlockState {
    /** Encodes as the block id; decodes to that block's shared state (air for an unknown id). */
    public static final Codec<BlockState> CODEC = Identifier.CODEC.xmap(
            id -> {
                Block air = Blocks.AIR;
                Block block = BuiltInRegistries.BLOCK.getValue(id);
                return (block == null ? air : block).defaultBlockState();
            },
            state -> BuiltInRegistries.BLOCK.getKey(state.getBlock()));

    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block block) {
        return this.block == block;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean hasBlockEntity() {
        return block instanceof EntityBlock;
    }

    public boolean blocksMotion() {
        return !isAir();
    }

    public boolean isSolid() {
        return !isAir();
    }

    public boolean requiresCorrectToolForDrops() {
        return block.properties.requiresCorrectToolForDrops;
    }

    public SoundType getSoundType() {
        return SoundType.STONE;
    }

    public SoundType getSoundType(Level level, BlockPos pos, Entity entity) {
        return getSoundType();
    }

    public float getDestroySpeed(Level level, BlockPos pos) {
        return block.properties.destroyTime;
    }

    /**
     * Share of the block broken per tick: 1 / hardness / 30 (the stand-in has no tool speeds),
     * everything at once for hardness 0, nothing for an unbreakable block.
     */
    public float getDestroyProgress(Player player, Level level, BlockPos pos) {
        float hardness = getDestroySpeed(level, pos);
        if (hardness < 0) return 0.0F;
        if (hardness == 0) return 1.0F;
        return 1.0F / hardness / 30.0F;
    }

    public void onProjectileHit(Level level, BlockState state, BlockHitResult hitResult, Projectile projectile) {
    }

    /** Stand-in helper: the host's way to use a block with an empty hand. */
    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
        return block.useWithoutItem(this, level, hitResult.getBlockPos(), player, hitResult);
    }
}
