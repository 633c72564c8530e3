package com.britefen.lscacheref;

import java.math.BigDecimal;

public class MathUtils {

    /**
     * Equals -1e41, not -1e40, because 10e40 means 10 times 10 to the 40.
     */
    public static final double RELAXED_MIN_VALUE = -10e40;

    /* Tolerance for relaxed comparison */
    private static final double EPS = 5.e-8;

    /**
     * Values within eps count as equal, so 1.0 and 1.00000004 compare as 0 with the default
     * tolerance. NaN fails both bounds checks and sorts above all numbers, and two NaNs are equal.
     */
    public static int compare(double d1, double d2, double eps) {
        if (d1 > d2 + eps) {
            return 1;
        } else if (d1 < d2 - eps) {
            return -1;
        } else {
            return (Double.isNaN(d1) ? 1 : 0) - (Double.isNaN(d2) ? 1 : 0);
        }
    }

    public static int compare(double d1, double d2) {
        return compare(d1, d2, EPS);
    }

    /**
     * Check if value is zero
     * @param value - checked value
     * @return true if value is within EPS of zero
     */
    public static boolean isZero(double value) {
        return compare(value, 0) == 0;
    }

    /**
     * Exact sign through BigDecimal with no tolerance, so 1e-300 is positive even though isZero is
     * true for it. NaN gives false; infinities throw because BigDecimal cannot hold them.
     */
    public static boolean isPositive(double value) {
        if (Double.isInfinite(value)) {
            throw new IllegalArgumentException("Infinite Value " + value + " not allowed");
        }
        return !Double.isNaN(value) && valueOf(value).signum() > 0;
    }

    public static boolean isNegative(double value) {
        if (Double.isInfinite(value)) {
            throw new IllegalArgumentException("Infinite Value " + value + " not allowed");
        }
        return !Double.isNaN(value) && valueOf(value).signum() < 0;
    }

    /**
     * Calculates modulo for doubles
     * @param dividend
     * @param divisor
     * @return true if (dividend%divisor)==0. Otherwise false
     */
    public static boolean isDivisible(double dividend, double divisor) {
        return isDivisible(valueOf(dividend), valueOf(divisor));
    }

    /**
     * Calculates modulo for BigDecimal
     * @param dividend
     * @param divisor
     * @return true if (dividend%divisor)==0. Otherwise false
     */
    public static boolean isDivisible(BigDecimal dividend, BigDecimal divisor) {
        // BigDecimal remainder would throw ArithmeticException on a zero divisor, so it is
        // rejected here with a clearer message.
        if (divisor.compareTo(BigDecimal.ZERO) == 0) {
            throw new IllegalArgumentException("Divider can not be zero");
        }
        // Exact decimal check: 0.3 and 0.1 divide evenly here, unlike 0.3 % 0.1 in double
        // arithmetic.
        return dividend.remainder(divisor).compareTo(BigDecimal.ZERO) == 0;
    }

    public static boolean isGreaterThan(double d1, double d2) {
        return compare(d1, d2) == 1;
    }

    public static boolean isLessThan(double d1, double d2) {
        return compare(d1, d2) == -1;
    }

    /**
     * If number rounded to the given precision is zero, returns that rounded value without sign,
     * otherwise returns number unchanged.
     * @param number
     * @param precision
     * @return
     */
    public static double toUnsignedZero(double number, int precision) {
        // For example -0.0004 with precision 3 rounds to -0.0, and abs turns it into 0.0 so it is
        // not printed as "-0". Otherwise the original unrounded number is returned.
        double n = Math.round(number * Math.pow(10, precision)) / Math.pow(10, precision);
        if (MathUtils.isZero(n)) {
            return Math.abs(n);
        }
        return number;
    }

    /**
     * Parses value as double. Returns 0.0 for null, empty or unparsable input
     * @param value
     * @return
     */
    public static double toDouble(String value) {
        double result = 0.0D;

        if (value == null || value.isEmpty()) {
            return result;
        }
        try {
            // NumberFormatException is rethrown by valueOf as IllegalArgumentException, so this
            // catch covers unparsable text such as "abc".
            result = MathUtils.valueOf(value).doubleValue();
        } catch (IllegalArgumentException ex) {
            // nothing to do
        }

        return result;
    }

    public static BigDecimal valueOf(String value) {
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("Failed to parse <" + value + "> as BigDecimal", ex);
        }
    }

    public static BigDecimal valueOf(double value) {
        try {
            // BigDecimal.valueOf uses the double's shortest string form, so 0.1 becomes exactly
            // 0.1. NaN or infinity throws NumberFormatException there.
            return BigDecimal.valueOf(value);
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("Failed to parse <" + value + "> as BigDecimal", ex);
        }
    }

    /**
     * Both bounds are inclusive, with no tolerance.
     */
    public static boolean isBetween(double value, double min, double max) {
        return value <= max && value >= min;
    }
}
