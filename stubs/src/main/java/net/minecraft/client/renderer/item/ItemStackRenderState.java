// Stand-in for Minecraft's ItemStackRenderState (the game is not available here): only what this mod calls.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/** The item to draw, as filled by ItemModelResolver; submit records it on the collector. */
public class ItemStackRenderState {
    ItemStack stack = ItemStack.EMPTY;
    ItemDisplayContext displayContext;

    public ItemStackRenderState() {
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public void clear() {
        stack = ItemStack.EMPTY;
        displayContext = null;
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight, int packedOverlay,
                       int outlineColor) {
        if (isEmpty()) return;
        collector.items.add(new SubmitNodeCollector.ItemNode(stack, displayContext,
                new Matrix4f(poseStack.last().pose()), packedLight, packedOverlay, outlineColor));
    }
}
