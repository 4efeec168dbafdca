package cn.fenrino.mafishaimod.client.renderer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages animation states for carried entities.
 * Tracks hurt time and death time for carried entities to implement
 * vanilla-style animations in the hand rendering system.
 */
public class CarriedEntityAnimationManager {

    /**
     * Stores animation state for a carried entity.
     */
    public static class AnimationState {
        /** Hurt animation timer (10 -> 0) */
        public int hurtTime = 0;

        /** Death animation timer (0 -> 20) */
        public int deathTime = 0;

        /** Whether death animation is in progress */
        public boolean isDying = false;

        /** Last update timestamp */
        private long lastUpdateTime = 0;

        /**
         * Advances hurt and death timers by one step.
         */
        public void update() {
            // Timers advance one step per update() call, not by elapsed wall-clock time.
            long currentTime = System.currentTimeMillis();

            // Hurt timer countdown
            if (hurtTime > 0) {
                hurtTime--;
            }

            // Death animation continues once started
            if (isDying && deathTime < 20) {
                deathTime++;
            }

            lastUpdateTime = currentTime;
        }

        /**
         * Checks if animation is currently active.
         */
        public boolean isAnimating() {
            return hurtTime > 0 || isDying;
        }

        /**
         * Checks if death animation is complete (reached max).
         */
        public boolean isDeathAnimationComplete() {
            return isDying && deathTime >= 20;
        }
    }

    /** Map of entity UUID to animation state */
    private static final Map<UUID, AnimationState> animationStates = new ConcurrentHashMap<>();

    /**
     * Triggers hit animation for an entity.
     *
     * @param uniqueId the entity's UUID
     */
    public static void triggerHurtAnimation(UUID uniqueId) {
        // The state is created on the first hit. A repeated hit restarts the countdown at 10
        // instead of stacking.
        AnimationState state = animationStates.computeIfAbsent(uniqueId, k -> new AnimationState());
        // Hurt animation lasts 10 ticks
        state.hurtTime = 10;
    }

    /**
     * Triggers death animation for an entity.
     *
     * @param uniqueId the entity's UUID
     */
    public static void triggerDeathAnimation(UUID uniqueId) {
        AnimationState state = animationStates.computeIfAbsent(uniqueId, k -> new AnimationState());
        // Keep current hurtTime to continue animation if already playing
        state.isDying = true;
        // A repeated death trigger restarts the death animation from 0.
        state.deathTime = 0; // Start death animation from beginning
    }

    /**
     * Gets animation state for an entity.
     *
     * @param uniqueId the entity's UUID
     * @return animation state, or null if no animation is playing
     */
    public static AnimationState getAnimationState(UUID uniqueId) {
        // Returns null when the entity has no state, which includes states already cleaned up
        // after finishing.
        return animationStates.get(uniqueId);
    }

    /**
     * Updates all active animations.
     */
    public static void tick() {
        // The concurrent map lets triggers from other threads run during this iteration without
        // throwing.
        animationStates.values().forEach(AnimationState::update);

        // Clean up states whose death animation finished or that are no longer animating
        animationStates.entrySet().removeIf(entry -> {
            AnimationState state = entry.getValue();
            // The state is removed in the same tick its death animation reaches 20, or once
            // hurtTime hits 0 while not dying. After that, isDeathAnimationComplete(uuid) returns
            // false.
            return state.isDeathAnimationComplete() || (!state.isAnimating() && !state.isDying);
        });
    }

    /**
     * Clears animation state for an entity.
     *
     * @param uniqueId the entity's UUID
     */
    public static void clearState(UUID uniqueId) {
        animationStates.remove(uniqueId);
    }

    /**
     * Clears all animation states.
     */
    public static void clearAll() {
        animationStates.clear();
    }

    /**
     * Checks if an entity's death animation is complete.
     *
     * @param uniqueId the entity's UUID
     * @return true if death animation has finished
     */
    public static boolean isDeathAnimationComplete(UUID uniqueId) {
        AnimationState state = animationStates.get(uniqueId);
        return state != null && state.isDeathAnimationComplete();
    }
}
