// Stand-in for Minecraft's FishingRodItem (the game is not available here): only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;

/** Casts a hook owned by the player when none is out; otherwise reels it in (removes it). */
public class FishingRodItem extends Item {
    public FishingRodItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!level.isClientSide()) {
            if (player.fishing != null) {
                player.fishing.discard();
                player.fishing = null;
            } else {
                level.addFreshEntity(new FishingHook(player, level, 0, 0));
            }
        }
        return InteractionResult.SUCCESS;
    }
}
