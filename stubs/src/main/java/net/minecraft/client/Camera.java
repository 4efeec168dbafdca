// Stand-in for Minecraft's Camera (the game is not available here): only what this mod calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Where the view is: nothing moves the stand-in's camera, so it stays at the origin, unrotated. */
public class Camera {
    public Vec3 position() {
        return Vec3.ZERO;
    }

    public Quaternionf rotation() {
        return new Quaternionf();
    }
}
