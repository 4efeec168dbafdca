// Stand-in for Minecraft's GuiGraphics (the game is not available here): records what was drawn, draws nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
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

/** Every draw call is kept in the public lists below, at screen coordinates (the pose applied). */
public class GuiGraphics {
    final Minecraft minecraft;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public final List<Text> texts = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<Identifier> textures = new ArrayList<>();
    public final List<DrawnItem> items = new ArrayList<>();
    public final List<EntityRenderState> entities = new ArrayList<>();

    public record Text(String text, int x, int y, int color) {
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    public record DrawnItem(ItemStack stack, int x, int y) {
    }

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    private Vector2f at(int x, int y) {
        return pose.transformPosition(x, y, new Vector2f());
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Vector2f a = at(x1, y1);
        Vector2f b = at(x2, y2);
        fills.add(new Fill((int) a.x, (int) a.y, (int) b.x, (int) b.y, color));
    }

    public void drawString(Font font, String text, int x, int y, int color) {
        Vector2f p = at(x, y);
        texts.add(new Text(text, (int) p.x, (int) p.y, color));
    }

    public void drawString(Font font, Component text, int x, int y, int color) {
        drawString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        textures.add(texture);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        textures.add(sprite);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissors.push(new int[]{x1, y1, x2, y2});
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("disableScissor without enableScissor");
        scissors.pop();
    }

    /** Draws an item in a slot-sized square at (x, y). */
    public void renderItem(@Nullable LivingEntity entity, @Nullable Level level, ItemStack stack, int x, int y, int seed) {
        if (stack.isEmpty()) return;
        Vector2f p = at(x, y);
        items.add(new DrawnItem(stack, (int) p.x, (int) p.y));
    }

    /** Draws an entity's render state inside the rectangle (x1, y1)-(x2, y2). */
    public void submitEntityRenderState(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation,
                                        @Nullable Quaternionf overrideCameraAngle, int x1, int y1, int x2, int y2) {
        entities.add(state);
    }
}
