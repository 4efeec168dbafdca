/*
 * Draws a layered procedural explosion at every active explosion position once translucent blocks
 * have rendered. The event handler first asks ExplosionShaderManager whether anything is active,
 * then prunes expired entries. It then moves the pose stack to each explosion's camera-relative
 * position and calls renderEpicExplosion, which stacks a core flash, shockwave rings, light rays,
 * sparks and an outer glow. All layers are emitted as plain triangles through renderSphere,
 * renderExpandingRing and inline vertex code, with colors packed by packColor. The shared Random
 * is reseeded from the explosion position's hash, so each explosion keeps the same rays and sparks
 * from frame to frame.
 */
package cn.fenrino.mafishaimod.client.shader;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * 自定义爆炸效果渲染器
 * 支持多个爆炸同时渲染
 */
public class ExplosionEffectRenderer {
    /**
     * Shared by renderLightRays and renderSparks, which both reseed it before drawing, so its
     * output depends only on the seed and never on earlier frames or other explosions.
     */
    private static final Random random = new Random();
    
    /**
     * Runs once per frame at the after-translucent-blocks stage and returns before any buffer work
     * when the manager's list is empty.
     */
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent.AfterTranslucentBlocks event) {
        if (!ExplosionShaderManager.hasActiveExplosions()) {
            return;
        }
        
        // Pruning happens before the list is copied below, so entries older than 2000 ms are not
        // drawn this frame.
        ExplosionShaderManager.tick();
        
        // Vertices are built around the origin and translated by world position minus camera
        // position; for an explosion at (100, 64, 200) seen from (90, 70, 200) the translation is
        // (10, -6, 0).
        Vec3 cameraPos = event.getLevelRenderState().cameraRenderState.pos;
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = Minecraft.getInstance().renderBuffers().bufferSource();
        
        // 渲染每个爆炸
        for (ExplosionShaderManager.ExplosionData explosion : ExplosionShaderManager.getActiveExplosions()) {
            float progress = explosion.getProgress();
            
            // getProgress clamps to 1, and tick only removes entries strictly older than 2000 ms,
            // so an entry at exactly 2000 ms is still listed and is skipped here.
            if (progress >= 1.0f) {
                continue; // 跳过已完成的爆炸
            }
            
            Vec3 worldPos = explosion.getWorldPos();
            double offsetX = worldPos.x - cameraPos.x;
            double offsetY = worldPos.y - cameraPos.y;
            double offsetZ = worldPos.z - cameraPos.z;
            
            // Push and pop keep each explosion's translation from carrying over into the next one.
            poseStack.pushPose();
            poseStack.translate(offsetX, offsetY, offsetZ);
            
            // 渲染单个爆炸效果
            renderEpicExplosion(poseStack, bufferSource, progress, explosion.getWorldPos().hashCode());
            
            poseStack.popPose();
        }
        
        // One flush after the loop submits the vertices of every explosion together; it runs even
        // when every explosion was skipped.
        bufferSource.endBatch();
    }
    
    /**
     * Every layer writes triangles into one dragon-rays buffer (additive like lightning, but drawn as
     * triangles). The core is gated below 0.2 and the rays below 0.6, which is exactly where their
     * fade formulas reach zero.
     */
    private static void renderEpicExplosion(PoseStack poseStack, MultiBufferSource bufferSource, float progress, int seed) {
        // All five layers write into this single consumer, and the matrix taken from the top of
        // the pose stack already holds the per-explosion translation.
        VertexConsumer consumer = bufferSource.getBuffer(RenderTypes.dragonRays());
        var matrix = poseStack.last().pose();
        
        // 1. 核心亮点
        if (progress < 0.2f) {
            renderCoreFlash(matrix, consumer, progress);
        }
        
        // 2. 多层冲击波环
        renderShockwaveRings(matrix, consumer, progress);
        
        // 3. 放射状光线束
        if (progress < 0.6f) {
            renderLightRays(matrix, consumer, progress, seed);
        }
        
        // 4. 飞散的火花粒子
        renderSparks(matrix, consumer, progress, seed);
        
        // 5. 外层朦胧光晕
        renderOuterGlow(matrix, consumer, progress);
    }
    
    /**
     * 核心爆炸闪光
     */
    private static void renderCoreFlash(org.joml.Matrix4f matrix, VertexConsumer consumer, float progress) {
        // Falls linearly from 1 at progress 0 to 0 at progress 0.2; at progress 0.1 it is 0.5.
        float intensity = 1.0f - (progress / 0.2f);
        
        // 多层发光球体
        for (int layer = 0; layer < 4; layer++) {
            // Base radii are 2, 3.5, 5 and 6.5, all scaled by 1 + 3 × progress; at progress 0.1
            // the outer layer is 6.5 × 1.3 = 8.45.
            float radius = (2.0f + layer * 1.5f) * (1.0f + progress * 3.0f);
            // Outer layers are fainter: layer 3 gets 0.4 of the intensity.
            float alpha = intensity * (1.0f - layer * 0.2f);
            
            float r = 1.0f;
            float g = 1.0f - layer * 0.15f;
            // Green and blue drop per layer, so the outer shell (g 0.55, b 0.1) is more orange
            // than the near-white inner one.
            float b = 0.85f - layer * 0.25f;
            
            renderSphere(matrix, consumer, radius, r, g, b, alpha, 16, 10);
        }
    }
    
    /**
     * 超大多层冲击波环
     */
    private static void renderShockwaveRings(org.joml.Matrix4f matrix, VertexConsumer consumer, float progress) {
        float fadeOut = 1.0f - progress;
        
        // 主冲击波 - 超大范围
        float mainRadius = progress * 25.0f;
        // Fades from 0.8 at the start to 0 at progress 1.
        float mainAlpha = fadeOut * 0.8f;
        // The main horizontal ring grows 25 blocks over the explosion; at progress 0.5 it has
        // radius 12.5 and thickness 2.5.
        renderExpandingRing(matrix, consumer, mainRadius, 1.5f + progress * 2.0f, 1.0f, 0.6f, 0.2f, mainAlpha, 0);
        
        // 第二层冲击波
        if (progress > 0.1f) {
            // Starts at progress 0.1 and its alpha reaches 0 at progress 1; at 0.55 the radius is
            // 9.9 and the alpha 0.3.
            float secRadius = (progress - 0.1f) * 22.0f;
            float secAlpha = (1.0f - (progress - 0.1f) / 0.9f) * 0.6f;
            renderExpandingRing(matrix, consumer, secRadius, 1.0f + progress * 1.5f, 1.0f, 0.5f, 0.15f, secAlpha, 0);
        }
        
        // 第三层冲击波
        if (progress > 0.2f) {
            // Starts at progress 0.2; at 0.6 the radius is 8 and the alpha is (1 − 0.5) × 0.4 =
            // 0.2.
            float thirdRadius = (progress - 0.2f) * 20.0f;
            float thirdAlpha = (1.0f - (progress - 0.2f) / 0.8f) * 0.4f;
            renderExpandingRing(matrix, consumer, thirdRadius, 0.8f + progress * 1.0f, 1.0f, 0.4f, 0.1f, thirdAlpha, 0);
        }
        
        // 垂直方向的环
        renderExpandingRing(matrix, consumer, mainRadius * 0.9f, 1.2f + progress * 1.5f, 1.0f, 0.55f, 0.18f, mainAlpha * 0.7f, 1);
        // Together with the XY ring above, this YZ ring uses 0.9 of the main radius and 0.7 of its
        // alpha, so the three main rings stand at right angles to each other.
        renderExpandingRing(matrix, consumer, mainRadius * 0.9f, 1.2f + progress * 1.5f, 1.0f, 0.55f, 0.18f, mainAlpha * 0.7f, 2);
    }
    
    /**
     * 渲染扩散环（支持不同平面）
     */
    private static void renderExpandingRing(org.joml.Matrix4f matrix, VertexConsumer consumer, 
                                           float radius, float thickness, float r, float g, float b, float alpha, int plane) {
        // Each segment becomes one quad split into two triangles, so a ring emits 48 × 6 = 288
        // vertices.
        int segments = 48;
        // Clamping at 0 turns an early ring into a filled disc; at progress 0 the main ring
        // (radius 0, thickness 1.5) is a disc of radius 0.75.
        float innerRadius = Math.max(0, radius - thickness * 0.5f);
        float outerRadius = radius + thickness * 0.5f;
        
        int innerColor = packColor(r, g, b, alpha);
        // The outer edge is dimmer and at one fifth of the alpha, so each ring fades toward its
        // rim.
        int outerColor = packColor(r, g * 0.6f, b * 0.4f, alpha * 0.2f);
        
        for (int i = 0; i < segments; i++) {
            float angle1 = (float) (i * 2 * Math.PI / segments);
            float angle2 = (float) ((i + 1) * 2 * Math.PI / segments);
            
            float cos1 = (float) Math.cos(angle1);
            float sin1 = (float) Math.sin(angle1);
            float cos2 = (float) Math.cos(angle2);
            float sin2 = (float) Math.sin(angle2);
            
            float ix1, iy1, iz1, ix2, iy2, iz2, ox1, oy1, oz1, ox2, oy2, oz2;
            
            // Plane 0 lays the ring in XZ, 1 in XY, and any other value in YZ.
            if (plane == 0) { // 水平面 (XZ)
                ix1 = innerRadius * cos1; iy1 = 0; iz1 = innerRadius * sin1;
                ix2 = innerRadius * cos2; iy2 = 0; iz2 = innerRadius * sin2;
                ox1 = outerRadius * cos1; oy1 = 0; oz1 = outerRadius * sin1;
                ox2 = outerRadius * cos2; oy2 = 0; oz2 = outerRadius * sin2;
            } else if (plane == 1) { // 垂直面 (XY)
                ix1 = innerRadius * cos1; iy1 = innerRadius * sin1; iz1 = 0;
                ix2 = innerRadius * cos2; iy2 = innerRadius * sin2; iz2 = 0;
                ox1 = outerRadius * cos1; oy1 = outerRadius * sin1; oz1 = 0;
                ox2 = outerRadius * cos2; oy2 = outerRadius * sin2; oz2 = 0;
            } else { // (YZ)
                ix1 = 0; iy1 = innerRadius * cos1; iz1 = innerRadius * sin1;
                ix2 = 0; iy2 = innerRadius * cos2; iz2 = innerRadius * sin2;
                ox1 = 0; oy1 = outerRadius * cos1; oz1 = outerRadius * sin1;
                ox2 = 0; oy2 = outerRadius * cos2; oz2 = outerRadius * sin2;
            }
            
            // The quad is split as inner1-outer1-outer2 and inner1-outer2-inner2, with inner
            // vertices taking the brighter color.
            consumer.addVertex(matrix, ix1, iy1, iz1).setColor(innerColor);
            consumer.addVertex(matrix, ox1, oy1, oz1).setColor(outerColor);
            consumer.addVertex(matrix, ox2, oy2, oz2).setColor(outerColor);
            
            consumer.addVertex(matrix, ix1, iy1, iz1).setColor(innerColor);
            consumer.addVertex(matrix, ox2, oy2, oz2).setColor(outerColor);
            consumer.addVertex(matrix, ix2, iy2, iz2).setColor(innerColor);
        }
    }
    
    /**
     * 渲染放射状光线束 - 飞向远处
     */
    private static void renderLightRays(org.joml.Matrix4f matrix, VertexConsumer consumer, float progress, int seed) {
        // Values are drawn in a fixed order of theta, phi and hue per ray, so reordering or adding
        // a draw changes every ray after it.
        random.setSeed(seed);
        int numRays = 20;
        // At progress 0.3 a ray is 12 + 9 = 21 blocks long and starts 3.2 blocks from the center.
        float rayLength = 12.0f + progress * 30.0f;
        // Width shrinks to 0 as progress reaches 1; at progress 0.3 it is 0.42.
        float rayWidth = 0.6f * (1.0f - progress);
        float alpha = (1.0f - progress / 0.6f) * 0.85f;
        
        for (int i = 0; i < numRays; i++) {
            // 随机方向
            float theta = random.nextFloat() * (float) Math.PI * 2.0f;
            // Elevation stays within ±0.45π, so cos(phi) never reaches 0 and the horizontal
            // perpendicular below has nonzero length.
            float phi = (random.nextFloat() - 0.5f) * (float) Math.PI * 0.9f;
            
            float dirX = (float) (Math.cos(theta) * Math.cos(phi));
            float dirY = (float) Math.sin(phi);
            float dirZ = (float) (Math.sin(theta) * Math.cos(phi));
            
            // 垂直方向
            float perpX = -dirZ;
            float perpZ = dirX;
            // The length of (−dirZ, dirX) equals cos(phi), so dividing by it makes the sideways
            // offset exactly rayWidth.
            float len = (float) Math.sqrt(perpX * perpX + perpZ * perpZ);
            if (len > 0.001f) {
                perpX /= len;
                perpZ /= len;
            }
            
            float startDist = 2.0f + progress * 4.0f;
            float endDist = startDist + rayLength;
            
            float x1 = dirX * startDist, y1 = dirY * startDist, z1 = dirZ * startDist;
            float x2 = dirX * endDist, y2 = dirY * endDist, z2 = dirZ * endDist;
            
            // 随机颜色变化
            float hue = random.nextFloat();
            // Hue moves green from 0.5 to 0.9 and blue from 0.1 to 0.3, varying each ray between
            // orange and yellow.
            int baseColor = packColor(1.0f, 0.5f + hue * 0.4f, 0.1f + hue * 0.2f, alpha);
            // The tip is fully transparent, so each ray fades out along its length.
            int tipColor = packColor(1.0f, 0.4f, 0.1f, 0.0f);
            
            // 光线体积
            consumer.addVertex(matrix, x1 + perpX * rayWidth, y1, z1 + perpZ * rayWidth).setColor(baseColor);
            consumer.addVertex(matrix, x1 - perpX * rayWidth, y1, z1 - perpZ * rayWidth).setColor(baseColor);
            consumer.addVertex(matrix, x2, y2, z2).setColor(tipColor);
            
            // 垂直偏移
            consumer.addVertex(matrix, x1 + perpX * rayWidth, y1 + rayWidth, z1 + perpZ * rayWidth).setColor(baseColor);
            // The second triangle repeats the first with its base raised by rayWidth and shares
            // the same tip, giving each ray two thin wedges.
            consumer.addVertex(matrix, x1 - perpX * rayWidth, y1 + rayWidth, z1 - perpZ * rayWidth).setColor(baseColor);
            consumer.addVertex(matrix, x2, y2, z2).setColor(tipColor);
        }
    }
    
    /**
     * 渲染飞散火花
     */
    private static void renderSparks(org.joml.Matrix4f matrix, VertexConsumer consumer, float progress, int seed) {
        // The offset gives sparks a random sequence apart from the rays' sequence for the same
        // explosion.
        random.setSeed(seed + 54321);
        int numSparks = 50;
        
        for (int i = 0; i < numSparks; i++) {
            float angle = random.nextFloat() * (float) Math.PI * 2.0f;
            float elevation = (random.nextFloat() - 0.5f) * (float) Math.PI * 0.7f;
            // Speed ranges from 8 to 28 blocks over a spark's lifetime.
            float speed = 8.0f + random.nextFloat() * 20.0f;
            // Each spark runs on its own clock, 0.7 to 1.2 times the explosion's; with factor 1.2
            // at progress 0.9 it reaches 1.08 and is skipped.
            float sparkProgress = progress * (0.7f + random.nextFloat() * 0.5f);
            
            // The skip comes after all four draws, so skipping one spark leaves the random values
            // of later sparks unchanged.
            if (sparkProgress > 1.0f) continue;
            
            float dist = sparkProgress * speed;
            float x = dist * (float) (Math.cos(angle) * Math.cos(elevation));
            // The squared term pulls sparks down 8 blocks by the end of their life.
            float y = dist * (float) Math.sin(elevation) - sparkProgress * sparkProgress * 8.0f; // 重力下坠
            float z = dist * (float) (Math.sin(angle) * Math.cos(elevation));
            
            float sparkSize = 0.25f * (1.0f - sparkProgress);
            float alpha = (1.0f - sparkProgress) * 0.9f;
            
            // Heat falls from 1 to 0.4, moving green from 0.9 to 0.54 and blue from 0.3 to 0.12 as
            // the spark cools.
            float heat = 1.0f - sparkProgress * 0.6f;
            int color = packColor(1.0f, 0.3f + heat * 0.6f, heat * 0.3f, alpha);
            
            // Two crossed triangles, one in the XY plane and one in the YZ plane, keep a spark
            // visible from more directions than a single flat triangle.
            consumer.addVertex(matrix, x - sparkSize, y, z).setColor(color);
            consumer.addVertex(matrix, x + sparkSize, y, z).setColor(color);
            consumer.addVertex(matrix, x, y + sparkSize * 2.0f, z).setColor(color);
            
            consumer.addVertex(matrix, x, y, z - sparkSize).setColor(color);
            consumer.addVertex(matrix, x, y, z + sparkSize).setColor(color);
            consumer.addVertex(matrix, x, y + sparkSize * 2.0f, z).setColor(color);
        }
    }
    
    /**
     * 外层朦胧光晕 - 巨大范围
     */
    private static void renderOuterGlow(org.joml.Matrix4f matrix, VertexConsumer consumer, float progress) {
        // Radius grows from 15 to 30 blocks over the explosion.
        float glowRadius = 15.0f + progress * 15.0f; // 超大光晕
        float alpha = (1.0f - progress) * 0.35f;
        
        // The effective alpha is (1 − progress) × 0.14, so the glow stays faint.
        renderSphere(matrix, consumer, glowRadius, 1.0f, 0.4f, 0.1f, alpha * 0.4f, 20, 12);
    }
    
    /**
     * 渲染球体
     */
    private static void renderSphere(org.joml.Matrix4f matrix, VertexConsumer consumer, float radius, 
                                    float r, float g, float b, float alpha, int segments, int rings) {
        // The whole sphere uses one color; the core layers emit 16 × 10 × 6 = 960 vertices each
        // and the glow 20 × 12 × 6 = 1440.
        int color = packColor(r, g, b, alpha);
        
        for (int ring = 0; ring < rings; ring++) {
            // Phi runs from 0 at the top pole (y = radius) to π at the bottom; at the poles
            // sin(phi) is 0, so the two vertices on that edge coincide and the triangle there is
            // degenerate.
            float phi1 = (float) (ring * Math.PI / rings);
            float phi2 = (float) ((ring + 1) * Math.PI / rings);
            
            for (int seg = 0; seg < segments; seg++) {
                float theta1 = (float) (seg * 2 * Math.PI / segments);
                float theta2 = (float) ((seg + 1) * 2 * Math.PI / segments);
                
                float x1 = radius * (float) (Math.sin(phi1) * Math.cos(theta1));
                float y1 = radius * (float) Math.cos(phi1);
                float z1 = radius * (float) (Math.sin(phi1) * Math.sin(theta1));
                
                float x2 = radius * (float) (Math.sin(phi1) * Math.cos(theta2));
                float y2 = radius * (float) Math.cos(phi1);
                float z2 = radius * (float) (Math.sin(phi1) * Math.sin(theta2));
                
                float x3 = radius * (float) (Math.sin(phi2) * Math.cos(theta2));
                float y3 = radius * (float) Math.cos(phi2);
                float z3 = radius * (float) (Math.sin(phi2) * Math.sin(theta2));
                
                float x4 = radius * (float) (Math.sin(phi2) * Math.cos(theta1));
                float y4 = radius * (float) Math.cos(phi2);
                float z4 = radius * (float) (Math.sin(phi2) * Math.sin(theta1));
                
                consumer.addVertex(matrix, x1, y1, z1).setColor(color);
                consumer.addVertex(matrix, x2, y2, z2).setColor(color);
                consumer.addVertex(matrix, x3, y3, z3).setColor(color);
                
                consumer.addVertex(matrix, x3, y3, z3).setColor(color);
                consumer.addVertex(matrix, x4, y4, z4).setColor(color);
                consumer.addVertex(matrix, x1, y1, z1).setColor(color);
            }
        }
    }
    
    /**
     * Channels above 1 clamp to 255 and are packed as ARGB with alpha in the top byte; (1, 0.5,
     * 0.1, 0.8) gives 0xCCFF7F19.
     */
    private static int packColor(float r, float g, float b, float a) {
        int ri = (int) (Math.min(r, 1.0f) * 255.0f) & 0xFF;
        int gi = (int) (Math.min(g, 1.0f) * 255.0f) & 0xFF;
        int bi = (int) (Math.min(b, 1.0f) * 255.0f) & 0xFF;
        int ai = (int) (Math.min(a, 1.0f) * 255.0f) & 0xFF;
        return (ai << 24) | (ri << 16) | (gi << 8) | bi;
    }
}
