// Stand-in for Minecraft's Screen (the game is not available here): only what this mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * A screen with widgets. init(Minecraft, w, h) sizes it and rebuilds the widgets (via init()); keys and
 * characters go to the focused widget, clicks to the widget under the mouse, which then takes the focus.
 */
public abstract class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    /** The widgets added by init, in order. */
    public final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        widgets.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : widgets) widget.render(graphics, mouseX, mouseY, partialTick);
    }

    public void tick() {
    }

    @Nullable
    public AbstractWidget getFocused() {
        for (AbstractWidget widget : widgets) {
            if (widget.isFocused()) return widget;
        }
        return null;
    }

    public void setFocused(@Nullable AbstractWidget focused) {
        for (AbstractWidget widget : widgets) {
            if (widget != focused) widget.setFocused(false);
        }
        if (focused != null) focused.setFocused(true);
    }

    /** Escape closes the screen; other keys go to the focused widget. */
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        AbstractWidget focused = getFocused();
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(CharacterEvent event) {
        AbstractWidget focused = getFocused();
        return focused != null && focused.charTyped(event);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : widgets) {
            if (widget.mouseClicked(event, doubleClick)) {
                setFocused(widget);
                return true;
            }
        }
        setFocused(null);
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }
}
