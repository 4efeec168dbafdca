// Stand-in for Minecraft's EntityRenderState (the game is not available here): only what this mod calls.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

public class EntityRenderState {
    public float boundingBoxHeight;
    public int lightCoords = 0xF000F0;
    public int outlineColor;
    public final List<Object> shadowPieces = new ArrayList<>();
}
