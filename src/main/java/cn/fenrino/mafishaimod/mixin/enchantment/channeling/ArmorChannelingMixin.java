/*
 * Gives every living entity a periodic chance of being struck while it wears channeling-enchanted
 * armor. Every CHECK_INTERVAL ticks on the server, the tick hook walks ARMOR_SLOTS in order. For
 * each enchanted piece it rolls BASE_CHANCE times that piece's level. The first successful roll
 * summons a level-1 strike with no owner at the wearer's position and ends the check for that
 * tick.
 */
package cn.fenrino.mafishaimod.mixin.enchantment.channeling;

import cn.fenrino.mafishaimod.util.enchantment.channeling.ChannelingEnchantmentHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 盔甲雷击附魔 Mixin
 * <p>
 * 装备通道附魔的盔甲时，有低概率在穿戴者位置触发雷击
 */
@Mixin(LivingEntity.class)
public abstract class ArmorChannelingMixin {

    /**
     * 雷击检查间隔（tick）
     */
    @Unique
    private static final int CHECK_INTERVAL = 20;

    /**
     * 基础雷击概率（每次检查、每级附魔）
     */
    @Unique
    private static final float BASE_CHANCE = 0.005f;

    @Shadow
    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    /**
     * 存储盔甲栏槽位
     */
    @Unique
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET,
            EquipmentSlot.BODY
    };

    /**
     * 每 tick 检查装备通道附魔的盔甲是否应该触发雷击
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void onTickCheckArmorChanneling(CallbackInfo ci) {
        // The cast goes through Object so the hook can use LivingEntity state such as tickCount
        // and position.
        LivingEntity self = (LivingEntity) (Object) this;

        if (!(self.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // 每 CHECK_INTERVAL tick 检查一次
        if (self.tickCount % CHECK_INTERVAL != 0) {
            // With CHECK_INTERVAL at 20, rolls happen only on ticks 0, 20, 40 and so on; every
            // other tick returns here.
            return;
        }

        // 遍历所有盔甲栏位
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            // Each slot is read separately, so several enchanted pieces give several independent
            // rolls per check.
            ItemStack armorStack = this.getItemBySlot(slot);

            if (armorStack.isEmpty()) {
                continue;
            }

            if (!ChannelingEnchantmentHelper.hasChannelingEnchantmentFromStack(armorStack)) {
                continue;
            }

            // The helper's level decides only the chance; the strike itself always uses level 1.
            int channelingLevel = ChannelingEnchantmentHelper.getChannelingLevel(armorStack, serverLevel);
            if (channelingLevel <= 0) {
                continue;
            }

            // 计算雷击概率（等级越高概率越高）
            float chance = BASE_CHANCE * channelingLevel;

            // Example: a level-3 piece gives 0.005 × 3 = 0.015, a 1.5% chance per check. HEAD is
            // rolled first, and a hit there skips the remaining slots.
            if (serverLevel.random.nextFloat() < chance) {
                // 触发雷击（固定使用 1 级）
                ChannelingEnchantmentHelper.summonLightningAt(
                        serverLevel,
                        self.position(),
                        1,
                        null
                );
                // 每次只触发一个雷，避免同时多个雷击
                return;
            }
        }
    }
}
