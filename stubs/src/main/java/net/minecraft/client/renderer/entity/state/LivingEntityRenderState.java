// Stand-in for Minecraft's LivingEntityRenderState (the game is not available here): only what this mod calls.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    public float bodyRot;
    public float yRot;
    public float xRot;
    public boolean hasRedOverlay;
    public float deathTime;
}
