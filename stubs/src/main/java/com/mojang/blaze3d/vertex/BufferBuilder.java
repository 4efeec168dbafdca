// Stand-in for Minecraft's BufferBuilder (the game is not available here): records vertices, draws nothing.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Collects the vertices submitted for one render type, already transformed by the pose. */
public class BufferBuilder implements VertexConsumer {
    public final List<Vector3f> vertices = new ArrayList<>();

    @Override
    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        vertices.add(pose.transformPosition(x, y, z, new Vector3f()));
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        return this;
    }
}
