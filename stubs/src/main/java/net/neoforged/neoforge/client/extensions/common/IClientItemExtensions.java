// Stand-in for NeoForge's IClientItemExtensions (the loader is not available here): only what this mod calls.
package net.neoforged.neoforge.client.extensions.common;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Client-side hooks an item can supply for how it is held and drawn. */
public interface IClientItemExtensions {
    /** Arm pose while held; null means the normal pose. */
    default HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
        return null;
    }

    /** Returns true when it has placed the first-person hand itself. */
    default boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm, ItemStack stack,
                                            float partialTick, float equipProcess, float swingProcess) {
        return false;
    }
}
