// Stand-in for Minecraft's ItemInHandLayer (the game is not available here): only what this mod calls.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

/** Nothing makes one here: submitArmWithItem is declared for the mod's mixin. */
public class ItemInHandLayer<S extends ArmedEntityRenderState, M extends EntityModel<S> & ArmedModel> extends RenderLayer<S, M> {
    public ItemInHandLayer(M parentModel) {
        super(parentModel);
    }

    protected void submitArmWithItem(S renderState, ItemStackRenderState itemState, ItemStack item, HumanoidArm arm,
                                     PoseStack poseStack, SubmitNodeCollector collector, int packedLight) {
    }
}
