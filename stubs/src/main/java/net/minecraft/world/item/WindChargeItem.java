// Stand-in for Minecraft's WindChargeItem (the game is not available here): only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.WindCharge;
import net.minecraft.world.level.Level;

public class WindChargeItem extends Item implements ProjectileItem {
    public WindChargeItem(Item.Properties properties) {
        super(properties);
    }

    /** Declared for the mod's mixins; nothing calls it here, so it throws nothing. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public Projectile asProjectile(Level level, Position pos, ItemStack stack, Direction direction) {
        WindCharge charge = new WindCharge(EntityType.WIND_CHARGE, level);
        charge.setPos(pos.x(), pos.y(), pos.z());
        return charge;
    }
}
