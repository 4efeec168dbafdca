// Stand-in for Minecraft's HumanoidRenderState (the game is not available here): only what this mod calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;

public class HumanoidRenderState extends ArmedEntityRenderState {
    public HumanoidArm attackArm = HumanoidArm.RIGHT;
    public boolean isUsingItem;
    public InteractionHand useItemHand = InteractionHand.MAIN_HAND;
    public float ticksUsingItem;
}
