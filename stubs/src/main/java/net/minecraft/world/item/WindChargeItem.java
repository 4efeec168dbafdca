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

    /** On the server: a wind charge owned by the player leaves the eyes along the look; one item is used. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            Projectile charge = asProjectile(level, player.getEyePosition(), stack, Direction.UP);
            charge.setOwner(player);
            charge.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.5F, 1.0F);
            level.addFreshEntity(charge);
        }
        stack.consume(1, player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public Projectile asProjectile(Level level, Position pos, ItemStack stack, Direction direction) {
        WindCharge charge = new WindCharge(EntityType.WIND_CHARGE, level);
        charge.setPos(pos.x(), pos.y(), pos.z());
        return charge;
    }
}
