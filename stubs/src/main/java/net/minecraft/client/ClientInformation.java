// Stand-in for Minecraft's client information (the game is not available here): what the client tells the server.
package net.minecraft.client;

public record ClientInformation(int viewDistance) {
}
