// Stand-in for Minecraft's RenderLayer (the game is not available here): only what this mod calls.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public abstract class RenderLayer<S extends EntityRenderState, M extends EntityModel<? super S>> {
    private final M parentModel;

    protected RenderLayer(M parentModel) {
        this.parentModel = parentModel;
    }

    public M getParentModel() {
        return parentModel;
    }
}
