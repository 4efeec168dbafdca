// Stand-in for Minecraft's GameRenderer (the game is not available here): only what this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.resources.Identifier;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    /** The post effect currently applied (null when none); nothing is drawn. */
    public Identifier postEffectId;

    public void setPostEffect(Identifier id) {
        this.postEffectId = id;
    }

    public void clearPostEffect() {
        this.postEffectId = null;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }
}
