/*
 * Lets a sneaking player with an empty main hand pick up a living entity that is not a player. The
 * entity is turned into a CarriedEntityItem stack, the stack is placed in the main hand, and the
 * entity is discarded. The interaction is then cancelled with SUCCESS so no other handling of the
 * click runs.
 */
package cn.fenrino.mafishaimod.event;

import cn.fenrino.mafishaimod.item.CarriedEntityItem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragonPart;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "mafishaimod")
public class OnEntityPickUp {

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();

        if (!player.isShiftKeyDown()) {
            return;
        }

        if (!player.getMainHandItem().isEmpty()) {
            return;
        }

        Entity target = event.getTarget();

        // Clicking any ender dragon part picks up the whole dragon.
        if (target instanceof EnderDragonPart dragonPart) {
            target = dragonPart.parentMob;
        }

        if (!(target instanceof LivingEntity livingTarget)) {
            return;
        }

        if (livingTarget instanceof Player) {
            return;
        }

        // The client sees the same interaction but stops here, so only the server creates the
        // stack and removes the entity.
        if (!(player.level() instanceof ServerLevel)) {
            return;
        }

        ItemStack carriedStack = CarriedEntityItem.createFromEntity(livingTarget);

        // An empty stack means createFromEntity declined, so the entity stays and the interaction
        // proceeds as usual.
        if (!carriedStack.isEmpty()) {
            player.setItemInHand(InteractionHand.MAIN_HAND, carriedStack);

            // The entity is discarded only after its stack exists, and from then on its data lives
            // only on the stack.
            livingTarget.discard();

            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }
}
