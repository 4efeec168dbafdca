// Stand-in for Minecraft's EntityRenderer (the game is not available here): only what this mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;

/**
 * Turns an entity into a render state (extractRenderState) and submits that state (submit). Nothing is
 * drawn: submit records the state with the current pose on the collector.
 */
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract S createRenderState();

    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        state.boundingBoxHeight = entity.getBbHeight();
        state.lightCoords = 0xF000F0;
    }

    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        collector.entities.add(new SubmitNodeCollector.EntityNode(state, new Matrix4f(poseStack.last().pose())));
    }
}
