// Stand-in for NeoForge's RenderLevelStageEvent (the loader is not available here): only what this mod calls.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.neoforged.bus.api.Event;

public abstract class RenderLevelStageEvent extends Event {
    private final LevelRenderState levelRenderState;
    private final PoseStack poseStack;

    protected RenderLevelStageEvent(LevelRenderState levelRenderState, PoseStack poseStack) {
        this.levelRenderState = levelRenderState;
        this.poseStack = poseStack;
    }

    public LevelRenderState getLevelRenderState() {
        return levelRenderState;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    /** Posted after translucent blocks are drawn. */
    public static class AfterTranslucentBlocks extends RenderLevelStageEvent {
        public AfterTranslucentBlocks(LevelRenderState levelRenderState, PoseStack poseStack) {
            super(levelRenderState, poseStack);
        }
    }
}
