// Stand-in for Minecraft's LevelRenderState (the game is not available here): only what this mod calls.
package net.minecraft.client.renderer.state;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
