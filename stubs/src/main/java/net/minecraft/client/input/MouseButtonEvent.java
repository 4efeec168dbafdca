// Stand-in for Minecraft's MouseButtonEvent (the game is not available here): only what this mod calls.
package net.minecraft.client.input;

/** A mouse button press at GUI coordinates (x, y); button 0 is the left one. */
public record MouseButtonEvent(double x, double y, int button) {
}
