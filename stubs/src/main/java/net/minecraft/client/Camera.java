// Stand-in for Minecraft's Camera (the game is not available here): only what this mod calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Where the view is: position and rotation, set by whoever drives the client. */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();

    public Vec3 position() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

}
