/*
 * Removes living entities tagged with a caster's UUID once that caster, found on the same level,
 * no longer has an active UBW. The check runs at the head of every server tick. Untagged entities
 * leave right after the tag lookup. An entity whose caster is not found on the level stays in
 * place.
 */
package cn.fenrino.mafishaimod.mixin.enchantment.ubw;

import cn.fenrino.mafishaimod.util.enchantment.ubw.UBWTerrainManager;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * UBW 生成的实体生命周期监控 Mixin
 * 监控实体的存活状态，如果 UBW 状态已取消则清理实体
 */
@Mixin(LivingEntity.class)
public abstract class UBWSpawnedEntityMixin {

    // UBW 部分: 检查实体是否为 UBW 生成的实体，如果 UBW 已取消则清理
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void mafishaimod$checkUBWSpawnedEntity(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;

        // 只在服务端执行
        if (self.level().isClientSide()) return;

        // 检查是否有 UBW 标记
        String casterIdStr = self.getPersistentData().getStringOr("ubw_caster", "");
        // An empty string, the default given to getStringOr, means the entity carries no tag.
        if (casterIdStr.isEmpty()) return;

        if (!(self.level() instanceof ServerLevel serverLevel)) return;

        // 查找施法者
        try {
            // A malformed tag is removed in the catch, so later ticks return at the empty check
            // instead of failing to parse again.
            UUID casterId = UUID.fromString(casterIdStr);
            Player caster = serverLevel.getPlayerByUUID(casterId);

            // 如果施法者在线且 UBW 已取消，清理实体
            if (caster != null && !UBWTerrainManager.hasActiveUBW(caster)) {
                self.discard();
                // Cancelling stops the rest of LivingEntity.tick from running on the discarded
                // entity.
                ci.cancel();
            }
        } catch (IllegalArgumentException ignored) {
            // UUID 解析失败，移除无效标记
            self.getPersistentData().remove("ubw_caster");
        }
    }
}
