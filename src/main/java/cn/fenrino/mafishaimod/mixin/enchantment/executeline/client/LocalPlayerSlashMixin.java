/*
 * On the client, starts SlashTracker tracking whenever the local player swings the main hand while
 * holding an execute-line enchanted item. The hook runs at the head of swing, before the vanilla
 * swing logic. Off-hand swings are ignored.
 */
package cn.fenrino.mafishaimod.mixin.enchantment.executeline.client;

import cn.fenrino.mafishaimod.util.enchantment.executeline.ExecuteLineEnchantmentHelper;
import cn.fenrino.mafishaimod.util.enchantment.executeline.SlashTracker;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 客户端玩家斩击 Mixin
 * 当客户端玩家挥动主手武器时，尝试启动斩击
 */
@Mixin(LocalPlayer.class)
public class LocalPlayerSlashMixin {

    /**
     * 监听 swing 方法
     * 当挥动主手时，检测是否有处决线附魔，如果有则启动斩击
     */
    @Inject(method = "swing", at = @At("HEAD"))
    private void onSwing(InteractionHand hand, CallbackInfo ci) {
        LocalPlayer player = (LocalPlayer) (Object) this;

        // An off-hand swing returns here even if the off-hand item is enchanted; only the
        // main-hand stack is checked.
        if (hand != InteractionHand.MAIN_HAND) {
            return;
        }

        ItemStack mainHandItem = player.getMainHandItem();

        if (ExecuteLineEnchantmentHelper.hasExecuteLineEnchantmentFromStack(mainHandItem)) {
            // This runs on every qualifying swing, so repeated swings call startTracking again
            // each time.
            SlashTracker.startTracking();
        }
    }
}
