/*
 * Static wrappers over one shared Random that return values within a range. nextInt and nextLong
 * both come from nextDouble by truncation toward zero.
 */
package com.britefen.fancylogges;

import java.util.Random;

public class RandomUtils {

    private static final Random RANDOM = new Random();

    public static boolean nextBoolean() {
        return RANDOM.nextBoolean();
    }

    /**
     * When min equals max, min is returned; otherwise truncation gives, e.g., nextInt(1, 3) a
     * result of 1 or 2.
     */
    public static int nextInt(int min, int max) {
        if (min == max) {
            return min;
        }

        return (int) nextLong(min, max);
    }

    public static int nextInt() {
        return nextInt(0, Integer.MAX_VALUE);
    }

    public static long nextLong(long min, long max) {
        if (min == max) {
            return min;
        }

        return (long) nextDouble(min, max);
    }

    public static long nextLong() {
        return nextLong(0, Long.MAX_VALUE);
    }

    public static double nextDouble(double min, double max) {
        if (min == max) {
            return min;
        }

        // RANDOM.nextDouble() lies in [0, 1), and that fraction is scaled onto the span starting
        // at min.
        return min + (max - min) * RANDOM.nextDouble();
    }

    public static double nextDouble() {
        return nextDouble(0.d, Double.MAX_VALUE);
    }
}
