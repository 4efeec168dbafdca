/*
 * Draws a tilted red glowing line over every entity and block in the client manager's two maps,
 * but only when the helper finds the execute-line enchantment on the local player's main-hand
 * item. Each pass after translucent blocks walks both maps. For each target it places a pose at
 * the target relative to the camera and turns it around the vertical axis toward the player's
 * eyes. It then emits layered quads whose alpha is scaled by the line's lifetime ratio. Every quad
 * goes into one shared buffer that is flushed once at the end of the pass.
 */
package cn.fenrino.mafishaimod.client.renderer;

import cn.fenrino.mafishaimod.util.enchantment.executeline.ExecuteLineData;
import cn.fenrino.mafishaimod.util.enchantment.executeline.ExecuteLineEnchantmentHelper;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class ExecuteLineRenderer {

    /**
     * 获取当前活动的线条数量（包括实体和方块）
     */
    public static int getActiveCount() {
        // Counts entries in the entity map and the block map together, so a tracked entity and a
        // tracked block count as two.
        return ExecuteLineClientManager.getAllLines().size()
                + ExecuteLineClientManager.getAllBlockLines().size();
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent.AfterTranslucentBlocks event) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player or level there is no world to look entity ids up in and no eye position
        // to face.
        if (mc.player == null || mc.level == null) return;

        // 检查玩家是否持有斩首附魔工具
        if (!ExecuteLineEnchantmentHelper.hasExecuteLineEnchantmentFromStack(mc.player.getMainHandItem())) {
            return;
        }

        Map<Integer, ExecuteLineData> lines = ExecuteLineClientManager.getAllLines();
        Map<BlockPos, ExecuteLineData> blockLines = ExecuteLineClientManager.getAllBlockLines();
        if (lines.isEmpty() && blockLines.isEmpty()) return;

        // Each target is placed by subtracting this camera position, so the pose stack is used in
        // camera-relative coordinates.
        Vec3 cameraPos = event.getLevelRenderState().cameraRenderState.pos;
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();

        // 渲染实体线条
        for (Map.Entry<Integer, ExecuteLineData> entry : lines.entrySet()) {
            int entityId = entry.getKey();
            ExecuteLineData lineData = entry.getValue();

            Entity entity = mc.level.getEntity(entityId);
            // Skips ids with no loaded entity on the client, dead entities and the player
            // themself; their map entries are left untouched here.
            if (entity == null || !entity.isAlive() || entity == mc.player) continue;

            // The partial tick interpolates between the previous and current tick positions, so
            // the line follows a moving entity smoothly between game ticks.
            float partialTick = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
            Vec3 entityPos = entity.getPosition(partialTick);
            // The entity's bounding-box height sets both the line length and the midpoint the line
            // crosses, measured up from the entity's feet.
            renderTargetLine(poseStack, bufferSource, lineData, entityPos, cameraPos, mc.player.getEyePosition(),
                entity.getBbHeight());
        }

        // 渲染方块目标线条
        for (Map.Entry<BlockPos, ExecuteLineData> entry : blockLines.entrySet()) {
            BlockPos pos = entry.getKey();
            ExecuteLineData lineData = entry.getValue();

            // 检查方块是否还存在
            if (mc.level.isEmptyBlock(pos)) continue;

            // 方块中心位置
            Vec3 blockCenter = pos.getCenter();
            // 方块的有效高度（用于计算线条角度）
            float effectiveHeight = 1.0f;
            // With a fixed height of 1, renderExecuteLine adds half of it to the block center, so
            // the midpoint sits half a block higher, at the block's top face.
            renderTargetLine(poseStack, bufferSource, lineData, blockCenter, cameraPos, mc.player.getEyePosition(),
                effectiveHeight);
        }

        // A single flush after both loops submits every quad queued on the lightning render type
        // this frame.
        bufferSource.endBatch();
    }

    /**
     * Push and pop wrap this target's translate and rotation, so the shared pose stack is back as
     * it was before the next target.
     */
    private static void renderTargetLine(PoseStack poseStack, MultiBufferSource bufferSource,
                                         ExecuteLineData lineData, Vec3 targetPos, Vec3 cameraPos,
                                         Vec3 playerEyePos, float height) {
        // 计算相对于摄像机的位置
        double offsetX = targetPos.x - cameraPos.x;
        double offsetY = targetPos.y - cameraPos.y;
        double offsetZ = targetPos.z - cameraPos.z;

        poseStack.pushPose();
        poseStack.translate(offsetX, offsetY, offsetZ);

        // 计算面向玩家的方向
        Vec3 toPlayer = playerEyePos.subtract(targetPos).normalize();
        // atan2(x, z) of the direction to the eyes gives a yaw around Y; for example, a player due
        // +X gives π/2, which turns the local XY plane to face +X. The vertical component is
        // ignored, so the line stays upright.
        float yaw = (float) Math.atan2(toPlayer.x, toPlayer.z);
        poseStack.mulPose(new Quaternionf().rotationY(yaw));

        // 计算线条透明度（使用剩余tick比例）
        float lifetime = lineData.getLifetimeRatio(ExecuteLineClientManager.getClientTick());

        // 渲染线条（面向玩家）
        renderExecuteLine(poseStack, bufferSource, lineData, height, lifetime);

        poseStack.popPose();
    }

    private static void renderExecuteLine(PoseStack poseStack, MultiBufferSource bufferSource,
                                          ExecuteLineData lineData, float entityHeight,
                                          float lifetime) {
        // The lightning render type is fed four vertices per quad by renderLineLayer.
        VertexConsumer consumer = bufferSource.getBuffer(RenderTypes.lightning());

        Matrix4f matrix = poseStack.last().pose();

        // 根据角度计算线条方向
        float angle = lineData.getAngle();

        // 计算线条的起点和终点（根据生物高度和角度）
        float lineLength = entityHeight * 1.2f; // 比生物高度稍长
        // Example: height 1.8 gives length 2.16, half 1.08 and center 0.9. Angle 0 puts the ends
        // at (-1.08, 0.9) and (1.08, 0.9); angle π/2 runs vertically from y -0.18 to 1.98.
        float halfLength = lineLength / 2;
        float centerY = entityHeight / 2;

        // 计算线条方向向量
        float dx = (float) Math.cos(angle);
        float dy = (float) Math.sin(angle);

        // 起点和终点
        float x1 = -halfLength * dx;
        // The ends are symmetric about (0, centerY), so the line crosses the target's mid-height
        // at any angle.
        float y1 = centerY - halfLength * dy;
        float x2 = halfLength * dx;
        float y2 = centerY + halfLength * dy;

        // 动态效果
        long tick = ExecuteLineClientManager.getClientTick();
        // Pulse swings between 0 and 1 with a period of 2π/0.3, about 21 ticks. It only changes
        // when the client tick advances.
        float pulse = (float)(0.5 + 0.5 * Math.sin(tick * 0.3));

        // 渲染多层光效
        // 1. 最外层：大范围红色光晕
        float outerWidth = 0.15f * (1.0f + pulse * 0.3f);
        // At full pulse the outer width grows from 0.15 to 0.195.
        float outerAlpha = 0.3f * lifetime;
        renderLineLayer(matrix, consumer, x1, y1, x2, y2,
            outerWidth, 1.0f, 0.2f, 0.2f, outerAlpha);

        // 2. 中层：中等范围亮红色
        float midWidth = 0.08f * (1.0f + pulse * 0.2f);
        float midAlpha = 0.6f * lifetime;
        renderLineLayer(matrix, consumer, x1, y1, x2, y2,
            midWidth, 1.0f, 0.3f, 0.3f, midAlpha);

        // 3. 核心层：高亮红色/橙色核心
        float coreWidth = 0.03f;
        float coreAlpha = 0.9f * lifetime;
        renderLineLayer(matrix, consumer, x1, y1, x2, y2,
            coreWidth, 1.0f, 0.5f, 0.5f, coreAlpha);

        // 4. 闪烁效果：在高脉冲时添加浅色闪烁
        if (pulse > 0.7f) {
            // Drawn only above pulse 0.7. At pulse 1 the intensity reaches 0.9 and the width 0.05;
            // at the threshold the width is 0.035 and the intensity 0.
            float flashIntensity = (pulse - 0.7f) * 3.0f;
            float flashWidth = 0.05f * pulse;
            float flashAlpha = flashIntensity * lifetime;
            renderLineLayer(matrix, consumer, x1, y1, x2, y2,
                flashWidth, 1.0f, 0.8f, 0.8f, flashAlpha);
        }
    }

    /**
     * 渲染线条层
     */
    private static void renderLineLayer(Matrix4f matrix, VertexConsumer consumer,
                                        float x1, float y1, float x2, float y2,
                                        float width, float r, float g, float b, float a) {
        // 计算垂直方向
        float dx = x2 - x1;
        float dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);

        // A line shorter than 0.001 would divide by a near-zero length below, so nothing is drawn.
        if (len < 0.001f) return;

        // The direction is turned 90° and scaled to width, so each quad extends width on both
        // sides. Example: a horizontal line of length 2.16 with width 0.15 gives a perpendicular
        // of (0, 0.15), a band 0.3 tall.
        float perpDx = -dy / len * width;
        float perpDy = dx / len * width;

        // Edge vertices use the same color at 30% of the alpha, so the outer quad fades relative
        // to the core.
        int color = packColor(r, g, b, a);

        // 边缘颜色（渐淡）
        int edgeColor = packColor(r, g, b, a * 0.3f);

        // 渲染线条（一个四边形）
        // 外边缘
        consumer.addVertex(matrix, x1 + perpDx, y1 + perpDy, 0).setColor(edgeColor);
        consumer.addVertex(matrix, x1 - perpDx, y1 - perpDy, 0).setColor(edgeColor);
        consumer.addVertex(matrix, x2 - perpDx, y2 - perpDy, 0).setColor(edgeColor);
        consumer.addVertex(matrix, x2 + perpDx, y2 + perpDy, 0).setColor(edgeColor);

        // 中心颜色（更亮）
        float innerWidth = width * 0.3f;
        // The inner quad is 30% as wide and sits 0.001 further along local z than the outer quad,
        // drawn with full alpha.
        float innerPerpDx = -dy / len * innerWidth;
        float innerPerpDy = dx / len * innerWidth;

        consumer.addVertex(matrix, x1 + innerPerpDx, y1 + innerPerpDy, 0.001f).setColor(color);
        consumer.addVertex(matrix, x1 - innerPerpDx, y1 - innerPerpDy, 0.001f).setColor(color);
        consumer.addVertex(matrix, x2 - innerPerpDx, y2 - innerPerpDy, 0.001f).setColor(color);
        consumer.addVertex(matrix, x2 + innerPerpDx, y2 + innerPerpDy, 0.001f).setColor(color);
    }

    private static int packColor(float r, float g, float b, float a) {
        // Clamps each channel above at 1, scales it to 0–255 and packs ARGB with alpha in the top
        // byte. Example: (1, 0.2, 0.2, 0.3) gives alpha 76, red 255, green 51 and blue 51.
        int ri = (int)(Math.min(r, 1.0f) * 255.0f) & 0xFF;
        int gi = (int)(Math.min(g, 1.0f) * 255.0f) & 0xFF;
        int bi = (int)(Math.min(b, 1.0f) * 255.0f) & 0xFF;
        int ai = (int)(Math.min(a, 1.0f) * 255.0f) & 0xFF;

        return (ai << 24) | (ri << 16) | (gi << 8) | bi;
    }

}
