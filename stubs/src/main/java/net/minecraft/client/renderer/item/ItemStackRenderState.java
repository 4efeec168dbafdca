// Stand-in for Minecraft's ItemStackRenderState (the game is not available here): only what this mod calls.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/** The item to draw, as filled by ItemModelResolver; submit records it on the collector. */
public class ItemStackRenderState {
    ItemStack stack = ItemStack.EMPTY;

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight, int packedOverlay,
                       int outlineColor) {
        if (isEmpty()) return;
        collector.items.add(new SubmitNodeCollector.ItemNode(new Matrix4f(poseStack.last().pose())));
    }
}
