/*
 * Summons lightning at a living target each time the player's itemAttackInteraction finishes on
 * the server with a channeling-enchanted stack, credited to the player. No flag or cooldown is
 * kept, so every qualifying call strikes.
 */
package cn.fenrino.mafishaimod.mixin.enchantment.channeling;

import cn.fenrino.mafishaimod.util.enchantment.channeling.ChannelingEnchantmentHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 玩家直接攻击时的雷击附魔 Mixin
 * <p>
 * 在近战武器造成伤害后，触发通道附魔召唤雷击
 * <p>
 * 使用 itemAttackInteraction 方法在伤害应用后拦截
 */
@Mixin(Player.class)
public abstract class PlayerAttackChannelingMixin {

    /**
     * 拦截物品攻击交互方法，在伤害应用后处理雷击
     */
    @Inject(method = "itemAttackInteraction", at = @At("TAIL"))
    private void onItemAttackInteraction(Entity target, ItemStack stack, DamageSource damageSource, boolean doPostAttack, CallbackInfo ci) {
        // The cast goes through Object so the hook can reach the player's level and pass the
        // player as owner.
        Player self = (Player) (Object) this;
        if (!(self.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Only LivingEntity targets are struck; any other entity type returns here.
        if (!(target instanceof LivingEntity livingTarget)) {
            return;
        }

        // 检查武器是否有通道附魔
        if (!ChannelingEnchantmentHelper.hasChannelingEnchantmentFromStack(stack)) {
            return;
        }

        // 获取通道附魔等级
        int channelingLevel = ChannelingEnchantmentHelper.getChannelingLevel(stack, serverLevel);
        // The stack passed into itemAttackInteraction is checked, not a fresh read of the player's
        // hand.
        if (channelingLevel <= 0) {
            return;
        }

        // 召唤雷击
        ChannelingEnchantmentHelper.summonLightningAt(
                serverLevel,
                livingTarget.position(),
                channelingLevel,
                self
        );
    }
}
