// Stand-in for Minecraft's RandomSource (the game is not available here): only what this mod calls.
package net.minecraft.util;

import java.util.Random;

/**
 * Offers only nextFloat, nextDouble and nextGaussian, while Minecraft's RandomSource also has
 * nextInt, nextLong, nextBoolean and more.
 */
public interface RandomSource {
    static RandomSource create() {
        return create(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public float nextFloat() {
                return random.nextFloat();
            }

            @Override
            public double nextDouble() {
                return random.nextDouble();
            }

            @Override
            public double nextGaussian() {
                return random.nextGaussian();
            }
        };
    }

    float nextFloat();

    double nextDouble();

    double nextGaussian();
}
