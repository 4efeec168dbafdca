package cn.fenrino.mafishaimod.util.enchantment.throwing;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Throwing 附魔辅助类
 * 提供基于工具挖矿速度的投掷音效音调计算功能
 *
 * 音调范围：
 * - 音调根据挖掘速度在 0.7~1.3 之间浮动
 */
public class ThrowingSoundHelper {
    /**
     * 根据工具的挖掘速度计算投掷音效的音调
     *
     * @param stack 物品栈
     * @return 投掷音效音调（0.7~1.3）
     */
    public static float getPitchForItem(ItemStack stack) {
        if (stack.isEmpty()) {
            return 1.0f;
        }

        // 获取工具组件
        Tool tool = stack.get(DataComponents.TOOL);
        // Items without a TOOL component keep the default pitch of 1.0.
        if (tool != null) {
            // 获取默认挖掘速度
            float miningSpeed = tool.defaultMiningSpeed();
            return getPitchForMiningSpeed(miningSpeed);
        }

        // 默认音调 1.0
        return 1.0f;
    }

    /**
     * 根据挖掘速度返回音调
     *
     * 挖掘速度与音调映射：
     * - ≤2.0 → 0.7
     * - ≤4.0 → 0.85
     * - ≤5.0 → 1
     * - ≤6.0 → 1.1
     * - ≤8.0 → 1
     * - ≤9.0 → 1
     * - >9.0 → 1.3
     *
     * @param miningSpeed 挖掘速度（defaultMiningSpeed）
     * @return 投掷音效音调（0.7~1.3）
     */
    private static float getPitchForMiningSpeed(float miningSpeed) {
        // Brackets are checked in order, so a speed maps to the first bound it does not exceed:
        // 6.0 gives 1.1, 7.0 gives 1.0, 12.0 gives 1.3.
        if (miningSpeed <= 2.0f) {
            return 0.7f;
        } else if (miningSpeed <= 4.0f) {
            return 0.85f;
        } else if (miningSpeed <= 5.0f) {
            return 1.0f;
        } else if (miningSpeed <= 6.0f) {
            return 1.1f;
        } else if (miningSpeed <= 8.0f) {
            return 1.0f;
        } else if (miningSpeed <= 9.0f) {
            return 1.0f;
        } else {
            return 1.3f;
        }
    }

    /**
     * 检查物品栈是否是方块物品
     * @param stack 物品栈
     * @return 是方块物品返回 true
     */
    public static boolean isBlockItem(ItemStack stack) {
        // Empty stacks are rejected first, so their item type never counts.
        return !stack.isEmpty() && stack.getItem() instanceof BlockItem;
    }

    /**
     * 获取方块的放置声音类型
     * @param state 方块状态
     * @param level 世界
     * @param pos 位置
     * @param entity 实体（可为 null）
     * @return 方块的放置声音事件
     */
    public static SoundEvent getBlockPlaceSound(BlockState state, Level level, BlockPos pos, @Nullable Entity entity) {
        // Unlike getPlaceSoundFromBlockItem, this asks the actual state at the given position, so
        // position-dependent sound types apply.
        SoundType soundType = state.getSoundType(level, pos, entity);
        return soundType.getPlaceSound();
    }

    /**
     * 获取调整后的方块音量（基于 SoundType 的基础音量）
     * @param state 方块状态
     * @param level 世界
     * @param pos 位置
     * @param entity 实体（可为 null）
     * @return 调整后的音量
     */
    public static float getBlockSoundVolume(BlockState state, Level level, BlockPos pos, @Nullable Entity entity) {
        SoundType soundType = state.getSoundType(level, pos, entity);
        // 取基础音量与 1.0 的平均值
        return (soundType.getVolume() + 1.0f) / 2.0f;
    }

    /**
     * 获取调整后的方块音调
     * @param state 方块状态
     * @param level 世界
     * @param pos 位置
     * @param entity 实体（可为 null）
     * @return 调整后的音调
     */
    public static float getBlockSoundPitch(BlockState state, Level level, BlockPos pos, @Nullable Entity entity) {
        SoundType soundType = state.getSoundType(level, pos, entity);
        // 将音调降低为原来的 80%
        return soundType.getPitch() * 0.8f;
    }

    /**
     * 获取 BlockItem 对应的方块放置声音
     * @param stack 物品栈
     * @return 方块的放置声音事件，如果不是 BlockItem 返回 null
     */
    @Nullable
    public static SoundEvent getPlaceSoundFromBlockItem(ItemStack stack) {
        if (stack.getItem() instanceof BlockItem blockItem) {
            // 使用默认状态来获取声音类型
            SoundType soundType = blockItem.getBlock().defaultBlockState().getSoundType();
            return soundType.getPlaceSound();
        }
        return null;
    }
}
