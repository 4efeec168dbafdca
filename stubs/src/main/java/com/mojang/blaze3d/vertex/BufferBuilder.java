// Stand-in for Minecraft's BufferBuilder (the game is not available here): records vertices, draws nothing.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Collects the vertices submitted for one render type, already transformed by the pose. */
public class BufferBuilder implements VertexConsumer {
    public final RenderType renderType;
    public final List<Vertex> vertices = new ArrayList<>();

    public BufferBuilder(RenderType renderType) {
        this.renderType = renderType;
    }

    @Override
    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f p = pose.transformPosition(x, y, z, new Vector3f());
        vertices.add(new Vertex(p.x, p.y, p.z, 0xFFFFFFFF));
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        if (vertices.isEmpty()) throw new IllegalStateException("setColor before addVertex");
        Vertex v = vertices.get(vertices.size() - 1);
        vertices.set(vertices.size() - 1, new Vertex(v.x(), v.y(), v.z(), argb));
        return this;
    }

    /** One recorded vertex: position after the pose, ARGB colour. */
    public record Vertex(float x, float y, float z, int color) {
    }
}
