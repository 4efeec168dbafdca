/*
 * Adds channeling strikes to every Projectile on hit, taking the enchanted stack from the
 * projectile itself. For a ThrowableItemProjectile that is its own item; for a FishingHook it is
 * the rod held by its owning player. On the server, entity hits strike at the target's position
 * and block hits at the block position, credited to the owner. A static set of projectile UUIDs,
 * added to only after a strike, limits each projectile to one strike across both handlers. Other
 * projectile types, including arrows and wind charges, get null from the item lookup and never
 * strike here.
 */
package cn.fenrino.mafishaimod.mixin.enchantment.channeling;

import cn.fenrino.mafishaimod.util.enchantment.channeling.ChannelingEnchantmentHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 投掷物品雷击附魔 Mixin
 * <p>
 * 实现通道附魔：物品击中实体或方块时召唤雷击（雪球等投掷物品、钓鱼钩）
 * <p>
 * 注意：WindCharge 由 AbstractWindChargeChannelingMixin 处理
 */
@Mixin(Projectile.class)
public abstract class ThrowableItemProjectileChannelingMixin {

    /**
     * A single static set shared by all projectiles in every level, keyed by entity UUID instead
     * of a per-instance field.
     */
    @Unique
    private static final Set<UUID> mafishaimod$triggeredProjectiles = new HashSet<>();

    /**
     * 拦截投掷物品命中实体事件，实现雷击逻辑
     */
    @Inject(method = "onHitEntity", at = @At("TAIL"))
    private void onHitEntityChanneling(EntityHitResult result, CallbackInfo ci) {
        // The cast goes through Object because the mixin targets Projectile, the base of all
        // projectile types.
        Projectile self = (Projectile) (Object) this;

        if (!(self.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // 防止重复触发
        if (mafishaimod$triggeredProjectiles.contains(self.getUUID())) {
            return;
        }

        // 获取弹射物关联的物品
        ItemStack itemStack = mafishaimod$getChannelingItem(self);
        // Null comes back for projectile types with no associated item, so this check also filters
        // out unsupported projectiles.
        if (itemStack == null || itemStack.isEmpty()) {
            return;
        }

        // The presence check runs before the level lookup, and a level of zero or less is treated
        // as no enchantment.
        if (!ChannelingEnchantmentHelper.hasChannelingEnchantmentFromStack(itemStack)) {
            return;
        }

        int channelingLevel = ChannelingEnchantmentHelper.getChannelingLevel(itemStack, serverLevel);
        if (channelingLevel <= 0) {
            return;
        }

        // The strike lands at the hit entity's position, not at the projectile's.
        Entity target = result.getEntity();

        ChannelingEnchantmentHelper.summonLightningAt(
                serverLevel,
                target.position(),
                channelingLevel,
                self.getOwner()
        );

        // The UUID is recorded only after a strike, so a hit that fails a check leaves the
        // projectile able to strike on a later hit.
        mafishaimod$triggeredProjectiles.add(self.getUUID());
    }

    /**
     * 拦截投掷物品命中方块事件，实现雷击逻辑
     */
    @Inject(method = "onHitBlock", at = @At("TAIL"))
    private void onHitBlockChanneling(BlockHitResult result, CallbackInfo ci) {
        Projectile self = (Projectile) (Object) this;

        if (!(self.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // 防止重复触发
        if (mafishaimod$triggeredProjectiles.contains(self.getUUID())) {
            return;
        }

        // 获取弹射物关联的物品
        ItemStack itemStack = mafishaimod$getChannelingItem(self);
        if (itemStack == null || itemStack.isEmpty()) {
            return;
        }

        if (!ChannelingEnchantmentHelper.hasChannelingEnchantmentFromStack(itemStack)) {
            return;
        }

        int channelingLevel = ChannelingEnchantmentHelper.getChannelingLevel(itemStack, serverLevel);
        if (channelingLevel <= 0) {
            return;
        }

        // Block hits use the block position with summonLightningAtBlock, matching the arrow mixin.
        BlockPos hitPos = result.getBlockPos();

        ChannelingEnchantmentHelper.summonLightningAtBlock(
                serverLevel,
                hitPos,
                channelingLevel,
                self.getOwner()
        );

        // Same set as the entity handler, so an entity hit followed by a block hit strikes once.
        mafishaimod$triggeredProjectiles.add(self.getUUID());
    }

    /**
     * 获取弹射物关联的物品
     */
    @Unique
    private static ItemStack mafishaimod$getChannelingItem(Projectile projectile) {
        // A ThrowableItemProjectile holds the item it was thrown as, and an enchantment on that
        // stack sets the level.
        if (projectile instanceof ThrowableItemProjectile tip) {
            return tip.getItem();
        }
        // Hooks carry no item, so the rod is read from the owner's current hands, main hand first.
        if (projectile instanceof FishingHook fh) {
            Player owner = fh.getPlayerOwner();
            if (owner != null) {
                ItemStack main = owner.getMainHandItem();
                if (main.getItem() instanceof FishingRodItem) {
                    return main;
                }
                ItemStack off = owner.getOffhandItem();
                if (off.getItem() instanceof FishingRodItem) {
                    return off;
                }
            }
        }
        // Null for any projectile that is neither type, and for a hook whose owner has no rod in
        // either hand.
        return null;
    }
}
