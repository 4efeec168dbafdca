// Stand-in for Minecraft's SubmitNodeCollector (the game is not available here): records what was submitted, draws nothing.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.joml.Matrix4f;

/** What renderers submitted this frame, each with a copy of the pose it was submitted under. */
public class SubmitNodeCollector {
    public final List<ItemNode> items = new ArrayList<>();
    public final List<EntityNode> entities = new ArrayList<>();

    public record ItemNode(Matrix4f pose) {
    }

    public record EntityNode(EntityRenderState state, Matrix4f pose) {
    }
}
