// Stand-in for Minecraft's EditBox (the game is not available here): only what this mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * A one-line text field. Typing and deleting edit at the cursor while the box is visible, focused and
 * editable; a change is kept only if the filter accepts it and it fits maxLength, and then goes to the
 * responder.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean bordered = true;
    private boolean canLoseFocus = true;
    private boolean isEditable = true;
    private Predicate<String> filter = s -> true;
    @Nullable
    private Consumer<String> responder;
    @Nullable
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        onValueChange();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursorPos = Math.min(cursorPos, value.length());
            onValueChange();
        }
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    /**
     * This is ignored here, as is setTextColorUneditable; Minecraft's box draws its text in the
     * colour set.
     */
    public void setTextColor(int color) {
    }

    public void setTextColorUneditable(int color) {
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setEditable(boolean editable) {
        this.isEditable = editable;
    }

    public void setCanLoseFocus(boolean canLoseFocus) {
        this.canLoseFocus = canLoseFocus;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The select flag is ignored because this box has no selection, unlike Minecraft's, which can
     * extend one.
     */
    public void moveCursorToEnd(boolean select) {
        cursorPos = value.length();
    }

    /** A box that can't lose focus ignores being unfocused. */
    @Override
    public void setFocused(boolean focused) {
        if (canLoseFocus || focused) super.setFocused(focused);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setFocused(true);
    }

    /** Backspace, Delete, Left, Right, Home and End; true when the key was one of these and the box took input. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        // Selection and Ctrl shortcuts such as copy, paste and select-all are not handled here,
        // unlike Minecraft's box.
        if (!visible || !isFocused()) return false;
        switch (event.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (isEditable && cursorPos > 0) edit(cursorPos - 1, cursorPos, "");
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (isEditable && cursorPos < value.length()) edit(cursorPos, cursorPos + 1, "");
            }
            case GLFW.GLFW_KEY_LEFT -> cursorPos = Math.max(0, cursorPos - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursorPos = Math.min(value.length(), cursorPos + 1);
            case GLFW.GLFW_KEY_HOME -> cursorPos = 0;
            case GLFW.GLFW_KEY_END -> cursorPos = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Inserts a printable character at the cursor; true when the box took it. */
    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!visible || !isFocused() || !isEditable) return false;
        int cp = event.codepoint();
        if (cp < 32 || cp == 127) return false;
        String text = new String(Character.toChars(cp));
        if (value.length() + text.length() <= maxLength) edit(cursorPos, cursorPos, text);
        return true;
    }

    private void edit(int from, int to, String insert) {
        String next = value.substring(0, from) + insert + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        cursorPos = from + insert.length();
        onValueChange();
    }

    private void onValueChange() {
        if (responder != null) responder.accept(value);
    }

    /**
     * Only the value or hint is drawn here, in fixed colours, unlike Minecraft's box, which also
     * draws its border, cursor and selection and uses the colours set on it.
     */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        int textX = bordered ? x + 4 : x;
        int textY = bordered ? y + (height - 8) / 2 : y;
        if (value.isEmpty() && !isFocused() && hint != null) {
            graphics.drawString(font, hint, textX, textY, 0xFF808080);
        } else {
            graphics.drawString(font, value, textX, textY, 0xFFFFFFFF);
        }
    }
}
