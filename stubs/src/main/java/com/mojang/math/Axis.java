// Stand-in for Minecraft's Axis (the game is not available here): only what this mod calls.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis XP = rad -> new Quaternionf().rotationX(rad);
    Axis YP = rad -> new Quaternionf().rotationY(rad);
    Axis YN = rad -> new Quaternionf().rotationY(-rad);
    Axis ZP = rad -> new Quaternionf().rotationZ(rad);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
