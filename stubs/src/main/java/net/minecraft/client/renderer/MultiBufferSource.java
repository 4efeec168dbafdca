// Stand-in for Minecraft's MultiBufferSource (the game is not available here): records vertices, draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** Hands out one buffer per render type; endBatch moves the filled buffers to {@link #drawn}. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> pending = new LinkedHashMap<>();
        /** Every batch ended so far, in order (what would have been drawn). */
        public final List<BufferBuilder> drawn = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return pending.computeIfAbsent(renderType, type -> new BufferBuilder());
        }

        public void endBatch() {
            for (BufferBuilder builder : pending.values()) {
                if (!builder.vertices.isEmpty()) drawn.add(builder);
            }
            pending.clear();
        }
    }
}
