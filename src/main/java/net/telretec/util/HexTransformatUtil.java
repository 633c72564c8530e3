package net.telretec.util;

public class HexTransformatUtil {
    /**
     * Writes a non-negative number in the base given by the alphabet's length, most significant
     * digit first: with "0123456789abcdef", 255 gives "ff" and 0 gives "0".
     */
    public static String hex10ToAnly(String chars, long value) {
        int base = chars.length();
        // Zero needs its own case since the loop below writes nothing for it; a negative value
        // skips the loop and gives "".
        if (value == 0) {
            return String.valueOf(chars.charAt(0));
        }
        StringBuilder result = new StringBuilder();
        while (value > 0) {
            // The alphabet needs at least two characters: with one, value never shrinks and the
            // loop does not end.
            result.insert(0, chars.charAt((int) (value % base)));
            value /= base;
        }
        return result.toString();
    }
}
