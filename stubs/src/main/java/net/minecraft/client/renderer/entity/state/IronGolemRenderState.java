// Stand-in for Minecraft's IronGolemRenderState (the game is not available here): only what this mod calls.
package net.minecraft.client.renderer.entity.state;

public class IronGolemRenderState extends LivingEntityRenderState {
    public float attackTicksRemaining;
}
