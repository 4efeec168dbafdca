/*
 * Each time level rendering reaches the stage after translucent blocks, counts the active
 * explosions, slash effects and execute lines, and passes them to DiagnosticLogger.clientFrame
 * with a fixed 0 as the last argument.
 */
package cn.fenrino.mafishaimod.client;

import cn.fenrino.mafishaimod.client.renderer.ExecuteLineRenderer;
import cn.fenrino.mafishaimod.client.renderer.SlashEffectRenderer;
import cn.fenrino.mafishaimod.client.shader.ExplosionShaderManager;
import cn.fenrino.mafishaimod.util.DiagnosticLogger;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Registered only on the client side, so the renderer classes it reads are never touched on a
 * server.
 */
@EventBusSubscriber(modid = "mafishaimod", value = Dist.CLIENT)
public class DiagnosticClientHandler {

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent.AfterTranslucentBlocks event) {
        // The explosion list is read only when hasActiveExplosions reports some; otherwise the
        // count is 0.
        int explosions = ExplosionShaderManager.hasActiveExplosions() ? ExplosionShaderManager.getActiveExplosions().size() : 0;
        int slashes = SlashEffectRenderer.getActiveCount();
        int executeLines = ExecuteLineRenderer.getActiveCount();
        DiagnosticLogger.clientFrame(explosions, slashes, executeLines, 0);
    }
}
