// Stand-in for Minecraft's CameraRenderState (the game is not available here): only what this mod calls.
package net.minecraft.client.renderer.state;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
    public boolean initialized;
    public Vec3 pos = Vec3.ZERO;
}
