// Stand-in for Minecraft's RandomSource: a seeded random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** create: a random with that seed. */
    static RandomSource m_216335_(long seed) {
        // Unlike Minecraft's RandomSource, this stub has no fork, setSeed or nextGaussian; its
        // five draws come straight from java.util.Random.
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int m_188503_(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public float m_188501_() {
                return random.nextFloat();
            }

            @Override
            public double m_188500_() {
                return random.nextDouble();
            }

            @Override
            public boolean m_188499_() {
                return random.nextBoolean();
            }

            @Override
            public long m_188505_() {
                return random.nextLong();
            }
        };
    }

    /** nextInt(bound). */
    int m_188503_(int bound);

    /** nextFloat. */
    float m_188501_();

    /** nextDouble. */
    double m_188500_();

    /** nextBoolean. */
    boolean m_188499_();

    /** nextLong. */
    long m_188505_();
}
