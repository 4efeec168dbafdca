// Stand-in for Minecraft's CharacterEvent (the game is not available here): only what this mod calls.
package net.minecraft.client.input;

/** A typed character: Unicode code point and modifier bits. */
public record CharacterEvent(int codepoint, int modifiers) {
}
