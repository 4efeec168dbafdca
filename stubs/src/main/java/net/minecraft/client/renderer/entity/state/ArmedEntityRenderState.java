// Stand-in for Minecraft's ArmedEntityRenderState (the game is not available here): only what this mod calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.HumanoidArm;

public class ArmedEntityRenderState extends LivingEntityRenderState {
    public float attackTime;
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
}
