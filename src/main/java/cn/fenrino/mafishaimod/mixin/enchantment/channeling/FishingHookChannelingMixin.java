/*
 * Makes a fishing hook summon lightning once, when it first enters water, if its owning player
 * holds a channeling fishing rod. At the head of each server tick the hook compares isInWater with
 * the value stored from the previous tick. Only a false-to-true change checks the rod. A
 * successful strike sets a second flag that turns the check off for the rest of the hook's life.
 * The rod is looked up in the player's main hand first, then the off hand.
 */
package cn.fenrino.mafishaimod.mixin.enchantment.channeling;

import cn.fenrino.mafishaimod.util.enchantment.channeling.ChannelingEnchantmentHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 钓鱼钩雷击附魔 Mixin
 * <p>
 * 当钓鱼钩入水时触发雷击，而非钓到物品时。
 */
@Mixin(FishingHook.class)
public abstract class FishingHookChannelingMixin {

    @Shadow
    public abstract Player getPlayerOwner();

    /**
     * 标记钓鱼钩是否已经在水中（避免每 tick 都触发）
     */
    @Unique
    private boolean mafishaimod$wasInWater = false;

    /**
     * 标记是否已经触发过雷击（一次钓鱼只触发一次）
     */
    @Unique
    private boolean mafishaimod$waterChannelingTriggered = false;

    /**
     * 钓鱼钩入水检测
     * <p>
     * 当钓鱼钩入水时触发雷击。
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void onTickCheckWaterEntry(CallbackInfo ci) {
        // The cast goes through Object so this hook can call FishingHook methods on itself.
        FishingHook self = (FishingHook) (Object) this;

        // Client hooks return before touching either flag, so the flags track server state only.
        if (!(self.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // 如果已经触发过雷击，跳过
        if (mafishaimod$waterChannelingTriggered) {
            // After a strike, wasInWater is no longer updated either, because this return skips
            // the assignment at the end.
            return;
        }

        // Compared with wasInWater to find the tick on which the hook enters water. Example: false
        // last tick and true now runs the check; true both times does nothing.
        boolean currentlyInWater = self.isInWater();

        // 检测是否刚入水
        if (currentlyInWater && !mafishaimod$wasInWater) {
            // 钓鱼钩刚入水，检查通道附魔并触发雷击
            Player player = this.getPlayerOwner();
            // A hook whose owner is not a player, or whose owner is gone, enters water with no
            // strike.
            if (player != null) {
                // The rod is looked up again at entry time, so a player who moved the rod out of
                // both hands gets null here.
                ItemStack fishingRod = getFishingRodFromPlayer(player);
                if (fishingRod != null && !fishingRod.isEmpty()) {
                    if (ChannelingEnchantmentHelper.hasChannelingEnchantmentFromStack(fishingRod)) {
                        int channelingLevel = ChannelingEnchantmentHelper.getChannelingLevel(fishingRod, serverLevel);
                        // Any failed check still records wasInWater below. A hook that enters
                        // water without a valid rod will not try again until it leaves the water
                        // and re-enters.
                        if (channelingLevel > 0) {
                            // 在钓鱼钩的位置（入水位置）召唤雷击
                            Vec3 pos = self.position();
                            // The strike lands at the hook's own position and is credited to the
                            // player.
                            ChannelingEnchantmentHelper.summonLightningAt(
                                    serverLevel,
                                    pos,
                                    channelingLevel,
                                    player
                            );
                            // 标记已触发，防止重复
                            mafishaimod$waterChannelingTriggered = true;
                        }
                    }
                }
            }
        }

        // 更新水中状态
        mafishaimod$wasInWater = currentlyInWater;
    }

    /**
     * 从玩家身上获取钓鱼竿
     */
    @Unique
    private static ItemStack getFishingRodFromPlayer(Player player) {
        // 先检查主手
        ItemStack main = player.getMainHandItem();
        // The main hand wins when both hands hold a rod.
        if (main.getItem() instanceof FishingRodItem) {
            return main;
        }

        // 再检查副手
        ItemStack off = player.getOffhandItem();
        if (off.getItem() instanceof FishingRodItem) {
            return off;
        }

        // Null means neither hand holds a FishingRodItem; the caller checks for it.
        return null;
    }
}
