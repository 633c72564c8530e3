package net.telretec.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtil {
    /**
     * Short count for lists: 999 stays "999", 1234 gives "1.2K", 2500000 gives "2.5M". One
     * decimal, rounded down, and a ".0" is dropped.
     */
    public static String format(int number) {
        // Math.abs(Integer.MIN_VALUE) stays negative, so that value falls to "M" and gives
        // "-2147.4M".
        if (Math.abs(number) < 1000) {
            return String.valueOf(number);
        }
        if (Math.abs(number) < 1000000) {
            return oneDecimal(number, 1000) + "K";
        }
        return oneDecimal(number, 1000000) + "M";
    }

    private static String oneDecimal(int number, int unit) {
        // DOWN truncates: 1999 gives "1.9K", not "2K", and 999999 gives "999.9K". toPlainString
        // keeps 10.0 stripped to "10" rather than "1E+1".
        return BigDecimal.valueOf(number)
                .divide(BigDecimal.valueOf(unit), 1, RoundingMode.DOWN)
                .stripTrailingZeros()
                .toPlainString();
    }
}
