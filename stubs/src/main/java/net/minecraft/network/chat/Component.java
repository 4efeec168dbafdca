// Stand-in for Minecraft's Component (the game is not available here): only what this mod calls.
package net.minecraft.network.chat;

/** Chat/tooltip text: literal or translatable, with a style and appended siblings. */
public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
