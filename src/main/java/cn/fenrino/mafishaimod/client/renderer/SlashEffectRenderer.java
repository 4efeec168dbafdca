/*
 * Keeps a list of short slash effects, each stamped with the client tick it started on and a seed
 * derived from its position, and draws them in world space after translucent blocks. addEffect
 * appends to the list, tick drops effects ten or more ticks old, and clear empties it. Rendering
 * maps elapsed ticks to a progress from 0 to 1 and draws three things: an early white flash, red
 * rays that extend and fade, and sparks that arc downward. The shared Random is reseeded from each
 * effect's seed every frame, so an effect keeps the same ray and spark layout from frame to frame.
 */
package cn.fenrino.mafishaimod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

public class SlashEffectRenderer {
    /**
     * Shared by addEffect, tick, rendering and clear; entries leave the list through tick or
     * clear.
     */
    private static final List<SlashEffect> activeEffects = new ArrayList<>();
    /**
     * Lifetime in client ticks; progress is elapsed ticks divided by this, so 4 ticks after the
     * start gives 0.4.
     */
    private static final int EFFECT_DURATION = 10;
    /**
     * Every render helper reseeds this before use, so its output depends only on the effect's
     * seed.
     */
    private static final Random random = new Random();

    /**
     * 获取当前活动的斩击效果数量
     */
    public static int getActiveCount() {
        return activeEffects.size();
    }

    /**
     * 添加一个斩击效果
     */
    public static void addEffect(Vec3 position) {
        // The start tick comes from the same client counter that tick and rendering compare
        // against.
        activeEffects.add(new SlashEffect(position, ExecuteLineClientManager.getClientTick()));
    }

    /**
     * 每tick更新
     */
    public static void tick() {
        long currentTick = ExecuteLineClientManager.getClientTick();
        activeEffects.removeIf(effect -> effect.isExpired(currentTick));
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent.AfterTranslucentBlocks event) {
        if (activeEffects.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        Vec3 cameraPos = event.getLevelRenderState().cameraRenderState.pos;
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();

        long currentTick = ExecuteLineClientManager.getClientTick();

        for (SlashEffect effect : activeEffects) {
            float progress = effect.getProgress(currentTick);
            // Progress reaches 1 at ten ticks. Such an effect can still be listed until tick
            // removes it, and it is skipped here.
            if (progress >= 1.0f) continue;

            // 计算相对于摄像机的位置
            Vec3 worldPos = effect.position;
            double offsetX = worldPos.x - cameraPos.x;
            double offsetY = worldPos.y - cameraPos.y;
            double offsetZ = worldPos.z - cameraPos.z;

            poseStack.pushPose();
            // Translating by the camera-relative offset puts the effect's origin at its world
            // position.
            poseStack.translate(offsetX, offsetY, offsetZ);

            // 渲染斩击效果
            renderSlashEffect(poseStack, bufferSource, progress, effect.seed);

            poseStack.popPose();
        }

        // One flush for all effects queued on the dragon-rays render type, which draws triangles.
        bufferSource.endBatch();
    }

    private static void renderSlashEffect(PoseStack poseStack, MultiBufferSource bufferSource,
                                          float progress, int seed) {
        // This render type takes triangles, so every helper below emits vertices in groups of
        // three.
        VertexConsumer consumer = bufferSource.getBuffer(RenderTypes.dragonRays());
        Matrix4f matrix = poseStack.last().pose();

        // 根据进度分阶段渲染
        if (progress < 0.3f) {
            // 阶段1：斩击爆发（从中心扩散）
            float flashIntensity = 1.0f - (progress / 0.3f);
            // The flash covers the first 30% of progress (three ticks), and its intensity falls
            // linearly; progress 0.15 gives 0.5.
            renderFlash(matrix, consumer, flashIntensity, progress);
        }

        // 阶段2：斩击扩张（从中心向外扩张）
        renderExpandingSlashLines(matrix, consumer, progress, seed);

        // 阶段3：粒子飞溅（火花效果）
        renderSparks(matrix, consumer, progress, seed);
    }

    /**
     * 阶段1：斩击爆发 - 从中心扩散的闪光
     */
    private static void renderFlash(Matrix4f matrix, VertexConsumer consumer, float intensity, float progress) {
        // 从中心扩散的闪光
        float radius = 0.5f + progress * 3.0f;
        // Continuing the example, progress 0.15 with intensity 0.5 gives radius 0.95 and alpha
        // 0.45.
        float alpha = intensity * 0.9f;

        // 白色闪光核心
        for (int layer = 0; layer < 3; layer++) {
            // Three nested spheres scale the radius by 1, 0.8 and 0.6 and the alpha by 1, 0.7 and
            // 0.4. The example gives radii 0.95, 0.76 and 0.57.
            float layerRadius = radius * (1.0f - layer * 0.2f);
            float layerAlpha = alpha * (1.0f - layer * 0.3f);

            // With 12 segments and 8 rings, each sphere is 96 quads, or 576 vertices.
            renderSphere(matrix, consumer, layerRadius, 1.0f, 1.0f, 1.0f, layerAlpha, 12, 8);
        }
    }

    /**
     * 阶段2：斩击扩张 - 从中心向外扩张的斩击线
     */
    private static void renderExpandingSlashLines(Matrix4f matrix, VertexConsumer consumer, float progress, int seed) {
        // Reseeding makes the angle jitter identical on every frame of this effect.
        random.setSeed(seed);
        // Six base angles spaced π/6 over a half circle are each mirrored through the center
        // below, giving twelve rays.
        int numLines = 6;
        // Rays reach their full length of 3 at progress 0.5 and then hold, while fadeOut keeps
        // shrinking width and alpha. For example, progress 0.25 gives length 1.5, width 0.06 and
        // alpha 0.6.
        float lineProgress = Math.min(1.0f, progress * 2.0f); // 前半段扩张
        float fadeOut = 1.0f - progress; // 随进度渐隐

        for (int i = 0; i < numLines; i++) {
            // 分布在半圆上，带随机偏移
            float angle = (float)(i * Math.PI / numLines + random.nextFloat() * 0.3f);
            float length = lineProgress * 3.0f; // 从中心向外扩张的长度

            // 线条从中心向外延伸
            float x1 = 0;
            float y1 = 0;
            float x2 = length * (float)Math.cos(angle);
            float y2 = length * (float)Math.sin(angle);

            float width = 0.08f * fadeOut; // 细线条
            float alpha = fadeOut * 0.8f;

            // 渲染发光线条
            renderGlowingLine(matrix, consumer, x1, y1, x2, y2, width, 1.0f, 0.2f, 0.2f, alpha);

            // 反向也有一条
            renderGlowingLine(matrix, consumer, x1, y1, -x2, -y2, width, 1.0f, 0.2f, 0.2f, alpha);
        }
    }

    /**
     * 渲染发光线条
     */
    private static void renderGlowingLine(Matrix4f matrix, VertexConsumer consumer,
                                          float x1, float y1, float x2, float y2,
                                          float width, float r, float g, float b, float a) {
        // 计算垂直方向
        float dx = x2 - x1;
        float dy = y2 - y1;
        float len = (float)Math.sqrt(dx * dx + dy * dy);

        // At progress 0 the ray length is 0, so this return means no rays appear on an effect's
        // first frame.
        if (len < 0.001f) return;

        // This is the same 90° turn of the direction scaled to width that the execute-line
        // renderer uses.
        float perpDx = -dy / len * width;
        float perpDy = dx / len * width;

        // 外层发光
        int glowColor = packColor(r, g, b, a);
        int edgeColor = packColor(r, g, b, a * 0.3f);

        // 渲染线条
        consumer.addVertex(matrix, x1 + perpDx, y1 + perpDy, 0).setColor(edgeColor);
        consumer.addVertex(matrix, x1 - perpDx, y1 - perpDy, 0).setColor(edgeColor);
        consumer.addVertex(matrix, x2 - perpDx, y2 - perpDy, 0).setColor(edgeColor);
        consumer.addVertex(matrix, x1 + perpDx, y1 + perpDy, 0).setColor(edgeColor);
        consumer.addVertex(matrix, x2 - perpDx, y2 - perpDy, 0).setColor(edgeColor);
        consumer.addVertex(matrix, x2 + perpDx, y2 + perpDy, 0).setColor(edgeColor);

        // 第二组三角形
        consumer.addVertex(matrix, x1, perpDy + y1, perpDx).setColor(edgeColor);
        consumer.addVertex(matrix, x1, -perpDy + y1, -perpDx).setColor(edgeColor);
        consumer.addVertex(matrix, x2, -perpDy + y2, -perpDx).setColor(edgeColor);
        consumer.addVertex(matrix, x1, perpDy + y1, perpDx).setColor(edgeColor);
        consumer.addVertex(matrix, x2, -perpDy + y2, -perpDx).setColor(edgeColor);
        consumer.addVertex(matrix, x2, perpDy + y2, perpDx).setColor(edgeColor);
    }

    /**
     * 阶段3：粒子飞溅 - 火花效果
     */
    private static void renderSparks(Matrix4f matrix, VertexConsumer consumer, float progress, int seed) {
        // Offsetting the seed gives the sparks a different random sequence from the same effect's
        // rays.
        random.setSeed(seed + 12345);
        int numSparks = 20;

        for (int i = 0; i < numSparks; i++) {
            // 随机方向
            float theta = random.nextFloat() * (float)Math.PI * 2.0f;
            // Theta spans a full turn and phi spans -π/2 to π/2, so spark directions cover a
            // sphere.
            float phi = (random.nextFloat() - 0.5f) * (float)Math.PI;
            float speed = 2.0f + random.nextFloat() * 4.0f;
            // Each spark runs at 0.8 to 1.2 times the effect's progress; faster sparks pass 1
            // early and stop drawing.
            float sparkProgress = progress * (0.8f + random.nextFloat() * 0.4f);

            if (sparkProgress > 1.0f) continue;

            // 火花轨迹
            float dist = sparkProgress * speed;
            float x = dist * (float)(Math.cos(theta) * Math.cos(phi));
            // Example: sparkProgress 0.5, speed 4 and phi 0 give a distance of 2 and a drop of
            // 0.5.
            float y = dist * (float)(Math.sin(phi)) - sparkProgress * sparkProgress * 2.0f; // 重力下落
            float z = dist * (float)(Math.sin(theta) * Math.cos(phi));

            float sparkSize = 0.1f * (1.0f - sparkProgress);
            float alpha = (1.0f - sparkProgress) * 0.9f;

            // 橙红色火花
            float heat = 1.0f - sparkProgress * 0.5f;
            // Heat falls from 1 to 0.5 over a spark's run, taking green from 0.9 to 0.65 and blue
            // from 0.2 to 0.1.
            int sparkColor = packColor(1.0f, 0.4f + heat * 0.5f, heat * 0.2f, alpha);

            // 渲染小线段作为火花
            consumer.addVertex(matrix, x - sparkSize, y, z).setColor(sparkColor);
            consumer.addVertex(matrix, x + sparkSize, y, z).setColor(sparkColor);
            consumer.addVertex(matrix, x, y + sparkSize * 2.0f, z).setColor(sparkColor);

            consumer.addVertex(matrix, x, y, z - sparkSize).setColor(sparkColor);
            consumer.addVertex(matrix, x, y, z + sparkSize).setColor(sparkColor);
            consumer.addVertex(matrix, x, y + sparkSize * 2.0f, z).setColor(sparkColor);
        }
    }

    /**
     * 渲染球体（用于闪光效果）
     */
    private static void renderSphere(Matrix4f matrix, VertexConsumer consumer,
                                     float radius, float r, float g, float b, float a,
                                     int segments, int rings) {
        int color = packColor(r, g, b, a);

        for (int ring = 0; ring < rings; ring++) {
            // Phi steps latitude from 0 to π and theta steps longitude around a full turn.
            // Vertices 1 and 2 lie on the upper ring and 3 and 4 on the lower ring.
            float phi1 = (float)(Math.PI * ring / rings);
            float phi2 = (float)(Math.PI * (ring + 1) / rings);

            for (int seg = 0; seg < segments; seg++) {
                float theta1 = (float)(2 * Math.PI * seg / segments);
                float theta2 = (float)(2 * Math.PI * (seg + 1) / segments);

                // 四个顶点
                float x1 = radius * (float)(Math.sin(phi1) * Math.cos(theta1));
                float y1 = radius * (float)Math.cos(phi1);
                float z1 = radius * (float)(Math.sin(phi1) * Math.sin(theta1));

                float x2 = radius * (float)(Math.sin(phi1) * Math.cos(theta2));
                float y2 = radius * (float)Math.cos(phi1);
                float z2 = radius * (float)(Math.sin(phi1) * Math.sin(theta2));

                float x3 = radius * (float)(Math.sin(phi2) * Math.cos(theta2));
                float y3 = radius * (float)Math.cos(phi2);
                float z3 = radius * (float)(Math.sin(phi2) * Math.sin(theta2));

                float x4 = radius * (float)(Math.sin(phi2) * Math.cos(theta1));
                float y4 = radius * (float)Math.cos(phi2);
                float z4 = radius * (float)(Math.sin(phi2) * Math.sin(theta1));

                // 渲染四边形（两个三角形）
                consumer.addVertex(matrix, x1, y1, z1).setColor(color);
                consumer.addVertex(matrix, x2, y2, z2).setColor(color);
                consumer.addVertex(matrix, x3, y3, z3).setColor(color);

                consumer.addVertex(matrix, x3, y3, z3).setColor(color);
                consumer.addVertex(matrix, x4, y4, z4).setColor(color);
                consumer.addVertex(matrix, x1, y1, z1).setColor(color);
            }
        }
    }

    private static int packColor(float r, float g, float b, float a) {
        // Packs ARGB exactly as the execute-line renderer does, clamping each channel above at 1.
        int ri = (int)(Math.min(r, 1.0f) * 255.0f) & 0xFF;
        int gi = (int)(Math.min(g, 1.0f) * 255.0f) & 0xFF;
        int bi = (int)(Math.min(b, 1.0f) * 255.0f) & 0xFF;
        int ai = (int)(Math.min(a, 1.0f) * 255.0f) & 0xFF;

        return (ai << 24) | (ri << 16) | (gi << 8) | bi;
    }

    /**
     * 斩击效果数据类
     */
    private static class SlashEffect {
        final Vec3 position;
        final long startTick;
        final int seed;

        SlashEffect(Vec3 position, long startTick) {
            this.position = position;
            this.startTick = startTick;
            // Combines the position hash and the start tick with XOR, then casts the result to
            // int. Two effects at the same spot on different ticks therefore get different
            // layouts.
            this.seed = (int)(position.hashCode() ^ startTick);
        }

        boolean isExpired(long currentTick) {
            // Expiry at ten ticks matches the point where getProgress reaches 1.
            return currentTick - startTick >= EFFECT_DURATION;
        }

        float getProgress(long currentTick) {
            // Clamped at 1; a start tick later than the current tick would give a negative
            // progress.
            return Math.min(1.0f, (currentTick - startTick) / (float)EFFECT_DURATION);
        }
    }

    /**
     * 清除所有斩击效果
     */
    public static void clear() {
        // Drops every effect at once, regardless of age.
        activeEffects.clear();
    }
}
