// Stand-in for Minecraft's EntityModel (the game is not available here): only what this mod calls.
package net.minecraft.client.model;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public abstract class EntityModel<S extends EntityRenderState> {
}
