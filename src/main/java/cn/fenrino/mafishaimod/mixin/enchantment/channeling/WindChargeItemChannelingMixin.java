package cn.fenrino.mafishaimod.mixin.enchantment.channeling;

import cn.fenrino.mafishaimod.util.enchantment.channeling.ChannelingEnchantmentHelper;
import cn.fenrino.mafishaimod.util.enchantment.channeling.IChannelingProjectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.WindCharge;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.WindChargeItem;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin for WindChargeItem to get the channeling enchantment level from the thrower's hand.
 * <p>
 * WindChargeItem 是 ProjectileItem，会生成一个 WindCharge 实体。
 * 此 Mixin 在 WindChargeItem.use() 方法开始时获取玩家手持物品的通道附魔等级，
 * 然后将其存储在 WindCharge 实体上，供 AbstractWindChargeChannelingMixin 使用。
 */
@Mixin(WindChargeItem.class)
public class WindChargeItemChannelingMixin {

    /**
     * 使用 ThreadLocal 在 HEAD 和 TAIL 注入点之间传递通道附魔等级
     * 每个服务器线程都有自己的存储，确保线程安全
     */
    @Unique
    private static final ThreadLocal<Integer> mafishaimod$pendingChannelingLevel = ThreadLocal.withInitial(() -> 0);

    /**
     * 在 use() 方法开始时获取玩家手持物品的通道附魔等级
     * 存储到 ThreadLocal 中，供 TAIL 注入点使用
     */
    @Inject(
            method = "use",
            at = @At("HEAD")
    )
    private void onUseGetChanneling(Level level, Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        // 获取手持物品
        ItemStack itemStack = player.getItemInHand(hand);

        // 检查是否有通道附魔并获取等级
        int channelingLevel = ChannelingEnchantmentHelper.getChannelingLevelFromStack(itemStack);

        // 将等级存储到 ThreadLocal 中
        mafishaimod$pendingChannelingLevel.set(channelingLevel);
    }

    /**
     * 在 use() 方法末尾，将存储的通道附魔等级应用到刚刚创建的 WindCharge 实体
     */
    @Inject(
            method = "use",
            at = @At("TAIL")
    )
    private void onUseSetChanneling(Level level, Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        // 只在服务端执行
        if (!(level instanceof ServerLevel serverLevel)) {
            // 清理 ThreadLocal
            mafishaimod$pendingChannelingLevel.remove();
            // Cleared on the client path too, so a level from this use cannot carry over to a
            // later use on the same thread.
            return;
        }

        // 从 ThreadLocal 获取之前存储的通道附魔等级
        int channelingLevel = mafishaimod$pendingChannelingLevel.get();

        // 清理 ThreadLocal
        mafishaimod$pendingChannelingLevel.remove();

        // 如果没有通道附魔等级，不需要进一步处理
        if (channelingLevel <= 0) {
            // The value was removed before this check, so every path out of this method leaves the
            // ThreadLocal empty.
            return;
        }

        // 查找最近被玩家扔出的 WindCharge 实体
        WindCharge windCharge = null;
        // use() hands back no reference to the spawned charge, so the charge is found by searching
        // near the player.
        double minDistance = Double.MAX_VALUE;
        // inflate(5.0) grows the player's box by 5 blocks on every side; only charges inside it
        // are considered.
        var entities = serverLevel.getEntitiesOfClass(
                WindCharge.class,
                player.getBoundingBox().inflate(5.0)
        );
        // Of the charges owned by this player, the closest one is chosen.
        for (var entity : entities) {
            // 检查是否是这个玩家扔出的（使用 getOwner()）
            if (entity.getOwner() == player) {
                // Squared distance is enough for comparing, so the square root is skipped.
                double distance = entity.distanceToSqr(player);
                if (distance < minDistance) {
                    minDistance = distance;
                    windCharge = entity;
                }
            }
        }

        // False when no charge matched, because windCharge is still null; in that case no level is
        // stored.
        if (windCharge instanceof IChannelingProjectile cp) {
            cp.mafishaimod$setChannelingLevel(channelingLevel);
        }
    }
}
