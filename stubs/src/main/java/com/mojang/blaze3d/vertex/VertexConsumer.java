// Stand-in for Minecraft's VertexConsumer (the game is not available here): only what this mod calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    /** Adds a vertex at (x, y, z) transformed by the matrix. */
    VertexConsumer addVertex(Matrix4f pose, float x, float y, float z);

    /** Sets the ARGB colour of the last added vertex. */
    VertexConsumer setColor(int argb);
}
