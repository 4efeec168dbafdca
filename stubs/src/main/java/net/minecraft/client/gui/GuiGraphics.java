// Stand-in for Minecraft's GuiGraphics (the game is not available here): records what was drawn, draws nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

/** Text is kept in texts, at screen coordinates (the pose applied); the other draw calls leave nothing. */
public class GuiGraphics {
    final Minecraft minecraft;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public final List<Text> texts = new ArrayList<>();

    public record Text(String text, int x, int y) {
    }

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /**
     * This is empty here, as are blit, blitSprite and the scissor calls, so they leave no trace,
     * unlike Minecraft, which draws them.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    /**
     * The colour is ignored and the text is only recorded, not drawn.
     */
    public void drawString(Font font, String text, int x, int y, int color) {
        Vector2f p = pose.transformPosition(x, y, new Vector2f());
        texts.add(new Text(text, (int) p.x, (int) p.y));
    }

    public void drawString(Font font, Component text, int x, int y, int color) {
        drawString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }

    /** The target of the mod's mixin (which also shadows minecraft, pose and submitEntityRenderState). */
    public void renderItem(@Nullable LivingEntity entity, @Nullable Level level, ItemStack stack, int x, int y, int seed) {
    }

    public void submitEntityRenderState(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation,
                                        @Nullable Quaternionf overrideCameraAngle, int x1, int y1, int x2, int y2) {
    }
}
