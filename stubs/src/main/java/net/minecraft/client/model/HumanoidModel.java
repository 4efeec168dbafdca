// Stand-in for Minecraft's HumanoidModel (the game is not available here): only what this mod calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.HumanoidArm;

public class HumanoidModel<T extends HumanoidRenderState> extends EntityModel<T> implements ArmedModel {
    /** No model parts: the hand is where the pose already is. */
    @Override
    public void translateToHand(EntityRenderState state, HumanoidArm arm, PoseStack poseStack) {
    }

    public enum ArmPose {
        SPEAR
    }
}
