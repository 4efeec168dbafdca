/*
 * Draws carried-entity items held by armed models as a scaled-down entity at the hand instead of
 * the item model. The submitArmWithItem hook cancels vanilla rendering for items with
 * carried-entity data. It then moves the pose to the hand, scales by the entity's size and applies
 * the use animation when that hand is in use. CarriedEntityRenderHelper.renderEntity does the
 * drawing.
 */
package cn.fenrino.mafishaimod.mixin.client;

import cn.fenrino.mafishaimod.client.renderer.CarriedEntityRenderHelper;
import cn.fenrino.mafishaimod.component.CarriedEntityData;
import cn.fenrino.mafishaimod.component.ModDataComponents;
import cn.fenrino.mafishaimod.item.CarriedEntityItem;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandLayer.class)
public class ItemInHandLayerMixin<S extends ArmedEntityRenderState, M extends EntityModel<S> & ArmedModel> {

    @Inject(method = "submitArmWithItem", at = @At("HEAD"), cancellable = true)
    private void mafishaimod$renderCarriedEntity(S renderState, ItemStackRenderState itemStackRenderState, ItemStack item, HumanoidArm arm, PoseStack poseStack, SubmitNodeCollector nodeCollector, int packedLight, CallbackInfo ci) {
        if (!(item.getItem() instanceof CarriedEntityItem)) {
            return;
        }

        CarriedEntityData data = item.get(ModDataComponents.CARRIED_ENTITY.get());
        if (data == null) {
            return;
        }

        ci.cancel();

        // Every transform below stays inside this push, and the catch around the render call means
        // the matching popPose is always reached.
        poseStack.pushPose();

        @SuppressWarnings("unchecked")
        ItemInHandLayer<S, M> self = (ItemInHandLayer<S, M>) (Object) this;
        self.getParentModel().translateToHand(renderState, arm, poseStack);
        poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));

        boolean isLeft = arm == HumanoidArm.LEFT;
        boolean isRightHand = !isLeft;
        // The sideways offset is mirrored by arm: -1/16 for the left arm and +1/16 for the right.
        poseStack.translate((isLeft ? -1 : 1) / 16.0F, 0.125F, -0.625F);
        poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
        poseStack.translate(0.0F, -0.3F, 0.0F);

        float scale = CarriedEntityRenderHelper.calculateScale(data, 0.4f, 0.08f, 0.3f);
        poseStack.scale(scale, scale, scale);

        // Apply use animation if player is using this item
        if (renderState instanceof HumanoidRenderState humanoidState && humanoidState.isUsingItem) {
            // This hand is in use when the main hand is used on the main arm, or the off hand on
            // the other arm. Example: main arm LEFT, using OFF_HAND, drawing the RIGHT arm gives
            // false == false, which is true.
            boolean usingThisHand = (humanoidState.useItemHand == InteractionHand.MAIN_HAND) == (arm == humanoidState.mainArm);
            if (usingThisHand) {
                ItemUseAnimation useAnimation = item.getUseAnimation();
                CarriedEntityRenderHelper.applyUseAnimationThirdPerson(
                    poseStack, useAnimation, humanoidState.ticksUsingItem, isRightHand);
            }
        }

        try {
            CarriedEntityRenderHelper.renderEntity(data, poseStack, nodeCollector, packedLight, 2);
        } catch (Exception e) {
        }

        poseStack.popPose();
    }
}
