/*
 * Exposes LivingEntity's private recentKineticEnemies field for reading and replacing.
 * LivingEntityMixin uses it to create the map when a charged use starts.
 */
package cn.fenrino.mafishaimod.mixin.enchantment.charge;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * 访问器接口，用于访问 LivingEntity 的私有字段
 */
@Mixin(LivingEntity.class)
public interface LivingEntityAccessor {
    @Accessor("recentKineticEnemies")
    Object2LongMap<Entity> getRecentKineticEnemies();
    
    @Accessor("recentKineticEnemies")
    void setRecentKineticEnemies(Object2LongMap<Entity> enemies);
}
