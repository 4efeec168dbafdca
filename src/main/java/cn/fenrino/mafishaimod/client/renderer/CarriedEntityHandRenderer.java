package cn.fenrino.mafishaimod.client.renderer;

import cn.fenrino.mafishaimod.component.CarriedEntityData;
import cn.fenrino.mafishaimod.component.ModDataComponents;
import cn.fenrino.mafishaimod.item.CarriedEntityItem;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;

/**
 * Renders carried entities in first-person as if held in hand.
 */
public class CarriedEntityHandRenderer {

    /**
     * Render carried entity when player holds a carried entity item in first-person view.
     */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        ItemStack stack = event.getItemStack();
        // Other items keep the normal hand rendering.
        if (!(stack.getItem() instanceof CarriedEntityItem)) {
            return;
        }

        // Get carried entity data
        CarriedEntityData carriedData = stack.get(ModDataComponents.CARRIED_ENTITY.get());
        // Without carried data nothing is cancelled, so the item renders normally.
        if (carriedData == null) {
            // No carried entity, render normally
            return;
        }

        // Cancel normal hand rendering
        event.setCanceled(true);

        // Render carried entity in first-person
        Minecraft mc = Minecraft.getInstance();
        // Cancellation has already happened, so without a level or player neither the hand nor the
        // entity is drawn.
        if (mc.level == null || mc.player == null) return;

        PoseStack poseStack = event.getPoseStack();
        // Every push here must be matched by the popPose below.
        poseStack.pushPose();

        // Hand position offset (similar to vanilla hand positioning)
        boolean rightHand = (event.getHand() == InteractionHand.MAIN_HAND) == (mc.player.getMainArm() == HumanoidArm.RIGHT);
        float direction = rightHand ? 1.0F : -1.0F;

        // Base hand position
        poseStack.translate(direction * 0.56F, -0.52F, -0.72F);

        // Calculate scale using helper class
        float scale = CarriedEntityRenderHelper.calculateScale(carriedData, 0.5f, 0.1f, 0.4f);
        poseStack.scale(scale, scale, scale);

        // Rotate to viewing angle
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F + direction * 45.0F));

        // Calculate partial tick for smooth animations
        float partialTick = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);

        // Use animation if player is using item (similar to vanilla hand animations)
        float useTicks = CarriedEntityRenderHelper.getUseTimeTicks(mc.player, stack, partialTick);
        if (useTicks > 0.0f) {
            ItemUseAnimation animation = CarriedEntityRenderHelper.getUseAnimation(stack);
            CarriedEntityRenderHelper.applyUseAnimationFirstPerson(poseStack, animation, useTicks, rightHand, partialTick);
        }

        // Any exception is swallowed so that popPose still runs and the pose stack stays balanced.
        try {
            // Use shared rendering logic with the first-person display context
            CarriedEntityRenderHelper.renderEntity(
                carriedData,
                poseStack,
                event.getSubmitNodeCollector(),
                event.getPackedLight(),
                2
            );
        } catch (Exception e) {
            // Rendering failed, silently skip
        }

        poseStack.popPose();
    }
}
