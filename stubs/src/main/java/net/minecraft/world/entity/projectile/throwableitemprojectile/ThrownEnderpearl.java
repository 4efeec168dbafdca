// Stand-in for Minecraft's ThrownEnderpearl (the game is not available here): only what this mod calls.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class ThrownEnderpearl extends ThrowableItemProjectile {
    public ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) {
        super(type, level);
    }

    public ThrownEnderpearl(Level level, LivingEntity owner, ItemStack item) {
        super(EntityType.ENDER_PEARL, owner, level, item);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.ENDER_PEARL;
    }

    /** The owner lands where the pearl hit. */
    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        Entity owner = this.getOwner();
        if (owner != null && !this.level().isClientSide()) {
            // Minecraft also deals the owner fall damage and may spawn an endermite; here only the
            // teleport happens.
            owner.teleportTo(result.getLocation().x, result.getLocation().y, result.getLocation().z);
        }
    }
}
