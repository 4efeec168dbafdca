// Stand-in for Minecraft's EnderpearlItem (the game is not available here): only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EnderpearlItem extends Item {
    public static final float PROJECTILE_SHOOT_POWER = 1.5F;

    public EnderpearlItem(Item.Properties properties) {
        super(properties);
    }

    /** Declared for the mod's mixin; nothing calls it here, so it throws nothing. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }
}
