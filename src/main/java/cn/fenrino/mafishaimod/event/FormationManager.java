/*
 * Keeps static shared state, a set of activated blade ids and the current formation, plus helpers
 * that turn a blade's index and the blade count into an offset. The offset lies in the plane that
 * faces a look direction. computeBasis builds right and up axes perpendicular to lookDir, and
 * every offset is a combination of those two axes. FAN and COLUMN spread blades from -1 to 1 along
 * one axis, CIRCLE and perturbation SCATTER give unit-length offsets, and getTargetScatter stays
 * within a radius of at most 2. A single blade always gets a zero offset.
 */
package cn.fenrino.mafishaimod.event;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

import net.minecraft.world.phys.Vec3;

public class FormationManager {
    /**
     * LinkedHashSet keeps insertion order and ignores a second add of the same id.
     */
    private static final Set<Integer> activatedBladeIds = new LinkedHashSet<>();

    public enum FormationType {
        FAN,
        CIRCLE,
        COLUMN,
        SCATTER
    }

    private static FormationType currentFormation = FormationType.FAN;
    private static final Random random = new Random();

    public static void addBlade(int id) {
        activatedBladeIds.add(id);
    }
    public static void removeBlade(int id) {
        activatedBladeIds.remove(id);
    }

    public static void clear() {
        activatedBladeIds.clear();
    }

    public static Set<Integer> getActivatedBladeIds() {
        // Returns a read-only view, not a copy, so later add or remove calls show through it.
        return Collections.unmodifiableSet(activatedBladeIds);
    }

    public static boolean hasBlade(int id) {
        return activatedBladeIds.contains(id);
    }

    public static FormationType randomizeFormation() {
        FormationType[] types = FormationType.values();
        // Picks uniformly among the four types, so it can pick the current formation again.
        currentFormation = types[random.nextInt(types.length)];
        return currentFormation;
    }

    public static FormationType getCurrentFormation() {
        return currentFormation;
    }

    // 计算 right 和 up 基向量（以视线为"前"方向）
    private static Vec3[] computeBasis(Vec3 lookDir) {
        Vec3 up = new Vec3(0, 1, 0);
        Vec3 right = lookDir.cross(up).normalize();
        // Looking straight up or down makes the cross product with world up zero, and normalize
        // returns a zero vector, so this falls back to the x axis to keep the basis usable.
        if (right.lengthSqr() < 1e-3) {
            right = new Vec3(1, 0, 0);
        }
        // Crossing right with lookDir gives a vector perpendicular to both, tilted with the view
        // instead of fixed to world up.
        Vec3 trueUp = right.cross(lookDir).normalize();
        return new Vec3[]{right, trueUp};
    }

    public static Vec3 getTargetScatter(int index, int total, Vec3 lookDir) {
        if (total <= 1) return Vec3.ZERO;

        Vec3[] basis = computeBasis(lookDir);
        Vec3 right = basis[0];
        Vec3 trueUp = basis[1];

        // The radius grows 0.2 per blade and is capped at 2: 5 blades give 1.0, and 10 or more
        // give 2.0.
        double radius = Math.min(2.0, total * 0.2);

        // The seed depends only on index and total, so repeated calls give the same offset for a
        // blade until the blade count changes.
        Random r = new Random(index * 37L + total * 13L);
        double dist = r.nextDouble() * radius;
        double angle = r.nextDouble() * 2 * Math.PI;

        return right.scale(Math.cos(angle) * dist)
                .add(trueUp.scale(Math.sin(angle) * dist));
    }

    public static Vec3 getFormationPerturbation(int index, int total, FormationType type, Vec3 lookDir) {
        if (total <= 1) return Vec3.ZERO;

        Vec3[] basis = computeBasis(lookDir);
        Vec3 right = basis[0];
        Vec3 trueUp = basis[1];

        return switch (type) {
            case FAN -> {
                // With total 5, index 0 gives (0-2)/2 = -1, index 2 gives 0 and index 4 gives 1.
                // total <= 1 returned earlier, so the divisor is never zero.
                double offset = (index - (total - 1) / 2.0) / ((total - 1) / 2.0); // -1 ~ 1
                yield right.scale(offset);
            }
            case CIRCLE -> {
                // With total 4 the angles are 0, 90, 180 and 270 degrees, evenly spaced on a unit
                // circle.
                double angle = index * 2.0 * Math.PI / total;
                yield right.scale(Math.cos(angle)).add(trueUp.scale(Math.sin(angle)));
            }
            case COLUMN -> {
                double offset = (index - (total - 1) / 2.0) / ((total - 1) / 2.0); // -1 ~ 1
                yield trueUp.scale(offset);
            }
            case SCATTER -> {
                // This uses its own seed constants and no distance factor, so the result is a
                // fixed unit-length direction for each index and total.
                Random r = new Random(index * 31L + total * 17L);
                double angle = r.nextDouble() * 2 * Math.PI;
                yield right.scale(Math.cos(angle)).add(trueUp.scale(Math.sin(angle)));
            }
        };
    }
}
