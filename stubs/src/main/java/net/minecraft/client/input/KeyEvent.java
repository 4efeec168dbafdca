// Stand-in for Minecraft's KeyEvent (the game is not available here): only what this mod calls.
package net.minecraft.client.input;

/** A key press: GLFW key code, scancode and modifier bits. */
public record KeyEvent(int key, int scancode, int modifiers) {
}
