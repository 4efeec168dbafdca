// Stand-in for Minecraft's Font (the game is not available here): only what this mod calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** No glyphs: every character is {@link #CHAR_WIDTH} pixels wide. */
public class Font {
    public static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of the text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int fit = Math.max(0, maxWidth / CHAR_WIDTH);
        int count = text.codePointCount(0, text.length());
        if (count <= fit) return text;
        return text.substring(0, text.offsetByCodePoints(0, fit));
    }
}
