/*
 * Keeps a bounded list of recent explosion positions with wall-clock start times, shared
 * statically between the renderer and the handler. addExplosion appends and evicts the oldest
 * entry beyond five, tick drops entries older than 2000 ms, and progress is elapsed time over 2000
 * ms, clamped at 1. It also finds the explosion nearest the player's eyes and projects it to 0–1
 * screen coordinates with a perspective built from the FOV option and window size.
 * getActiveExplosions hands out a copy, so a caller's loop is not affected by later add or tick
 * calls.
 */
package cn.fenrino.mafishaimod.client.shader;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * 爆炸效果管理器
 * 维护多个爆炸效果并传递到着色器
 */
public class ExplosionShaderManager {
    
    /**
     * Stores a position and a start time in milliseconds from System.currentTimeMillis.
     */
    public static class ExplosionData {
        final Vec3 worldPos;
        final long startTime;
        
        ExplosionData(Vec3 worldPos, long startTime) {
            this.worldPos = worldPos;
            this.startTime = startTime;
        }
        
        public Vec3 getWorldPos() {
            return worldPos;
        }
        
        public float getProgress() {
            long now = System.currentTimeMillis();
            // Casting to float makes this a float division; an entry started 500 ms ago gives
            // 0.25.
            float progress = (float)(now - startTime) / EXPLOSION_DURATION_MS;
            return Math.min(progress, 1.0f);
        }
    }
    
    /**
     * Kept in insertion order, with the oldest at index 0 and the newest last, which remove(0) and
     * get(size - 1) both depend on.
     */
    private static final java.util.List<ExplosionData> activeExplosions = new java.util.ArrayList<>();
    private static final int MAX_EXPLOSIONS = 5; // 最多同时显示5个爆炸
    private static final long EXPLOSION_DURATION_MS = 2000; // 2秒后消失
    
    /**
     * 添加一个新的爆炸位置
     */
    public static void addExplosion(Vec3 worldPos) {
        // With five entries present, a sixth drops index 0 first, so the size never exceeds five.
        if (activeExplosions.size() >= MAX_EXPLOSIONS) {
            activeExplosions.remove(0); // 移除最旧的爆炸
        }
        
        activeExplosions.add(new ExplosionData(worldPos, System.currentTimeMillis()));
    }
    
    /**
     * 获取最近的爆炸的屏幕空间位置 (用于着色器参数)
     */
    public static Vector3f getNearestExplosionScreenPos() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || activeExplosions.isEmpty()) {
            return null;
        }
        
        // Measured from the eye position, unlike the handler's range check, which uses the
        // player's feet position.
        Vec3 playerPos = mc.player.getEyePosition();
        ExplosionData nearest = null;
        double nearestDist = Double.MAX_VALUE;
        
        for (ExplosionData explosion : activeExplosions) {
            double dist = explosion.worldPos.distanceTo(playerPos);
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = explosion;
            }
        }
        
        if (nearest == null) {
            return null;
        }
        
        return worldToScreen(nearest.worldPos);
    }
    
    /**
     * 获取最近的爆炸的进度
     */
    public static float getNearestExplosionProgress() {
        // An empty list reports 1, the same value as a finished explosion.
        if (activeExplosions.isEmpty()) return 1.0f;
        
        long now = System.currentTimeMillis();
        // 返回最后一个(最新的)爆炸的进度
        ExplosionData newest = activeExplosions.get(activeExplosions.size() - 1);
        float progress = (float)(now - newest.startTime) / EXPLOSION_DURATION_MS;
        return Math.min(progress, 1.0f);
    }
    
    /**
     * 每帧渲染前调用
     */
    public static void tick() {
        // The comparison is strictly greater, so an entry at exactly 2000 ms survives this pass
        // with progress 1.
        long now = System.currentTimeMillis();
        
        // 移除过期的爆炸
        activeExplosions.removeIf(explosion -> 
            now - explosion.startTime > EXPLOSION_DURATION_MS
        );
    }
    
    /**
     * 获取是否有活动爆炸
     */
    public static boolean hasActiveExplosions() {
        return !activeExplosions.isEmpty();
    }
    
    /**
     * 将世界坐标转换为屏幕空间坐标 (0-1范围)
     */
    private static Vector3f worldToScreen(Vec3 worldPos) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameRenderer == null) {
            // Without a renderer the result falls back to the screen center with depth 0.
            return new Vector3f(0.5f, 0.5f, 0.0f);
        }
        
        Vec3 cameraPos = mc.gameRenderer.getMainCamera().position();
        Vector3f relativePos = new Vector3f(
            (float)(worldPos.x - cameraPos.x),
            (float)(worldPos.y - cameraPos.y),
            (float)(worldPos.z - cameraPos.z)
        );
        
        // 获取视图和投影矩阵
        Matrix4f viewMatrix = new Matrix4f().rotation(mc.gameRenderer.getMainCamera().rotation()).invert();
        // The FOV option is in degrees; with the window aspect ratio it builds a projection with
        // near plane 0.05 and far plane 1000.
        float fov = (float)Math.toRadians(mc.options.fov().get());
        float aspect = (float)mc.getWindow().getWidth() / mc.getWindow().getHeight();
        Matrix4f projMatrix = new Matrix4f().perspective(fov, aspect, 0.05f, 1000f);
        
        // 将相对位置转换到裁剪空间
        Vector4f clipPos = new Vector4f(relativePos, 1.0f);
        // View rotation must be applied before projection; the camera offset was already
        // subtracted above.
        viewMatrix.transform(clipPos);
        projMatrix.transform(clipPos);
        
        // 执行透视除法
        if (clipPos.w <= 0.0f) {
            // A non-positive w means the point is behind the camera, reported as the screen center
            // with depth −1.
            return new Vector3f(0.5f, 0.5f, -1.0f); // 在相机后面
        }
        
        float ndcX = clipPos.x / clipPos.w;
        float ndcY = clipPos.y / clipPos.w;
        
        // 从NDC转换到屏幕空间 (0-1)
        float screenX = (ndcX + 1.0f) * 0.5f;
        // Y is flipped so 0 is the top of the screen; NDC (0.2, 0.6) maps to (0.6, 0.2).
        float screenY = 1.0f - (ndcY + 1.0f) * 0.5f;
        
        // z值用于深度判断
        return new Vector3f(screenX, screenY, clipPos.w);
    }
    
    /**
     * 清除所有爆炸效果
     */
    public static void clear() {
        activeExplosions.clear();
    }
    
    /**
     * 获取所有活动爆炸数据的副本
     */
    public static java.util.List<ExplosionData> getActiveExplosions() {
        // Returns a fresh list each call, so callers can loop while tick or addExplosion changes
        // the original.
        return new java.util.ArrayList<>(activeExplosions);
    }
}
