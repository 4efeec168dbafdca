// Stand-in for Minecraft's Style (the game is not available here): only what this mod calls.
package net.minecraft.network.chat;

import org.jetbrains.annotations.Nullable;

/** Text colour and italic flag. */
public record Style(@Nullable Integer color, @Nullable Boolean italic) {
    public static final Style EMPTY = new Style(null, null);

    public Style withColor(int rgb) {
        return new Style(rgb, italic);
    }

    public Style withItalic(boolean value) {
        return new Style(color, value);
    }
}
