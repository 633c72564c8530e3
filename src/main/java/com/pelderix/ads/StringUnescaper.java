/*
 * Decodes backslash escapes from a range of a char array into a new string. It handles t, r, n, f
 * and four-hex-digit u escapes; any other escaped character is kept as itself, without its
 * backslash. Characters outside escapes are copied unchanged.
 */
package com.pelderix.ads;

public class StringUnescaper {
    private static final char[] HEX_DIGITS = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Decodes backslash escapes (t, r, n, f and four-digit unicode escapes) in the given range.
     */
    public static String unescape(char[] sequence, int offset, int count) {
        // Each input char yields at most one output char, so count is an upper bound, and the
        // result is cut to outputIndex at the end.
        char[] output = new char[count];
        int outputIndex = 0;
        int end = count + offset;
        int i = offset;
        while (i < end) {
            char current = sequence[i];
            int nextIndex = i + 1;
            if (current != '\\') {
                output[outputIndex] = current;
                outputIndex++;
                i = nextIndex;
            } else {
                current = sequence[nextIndex];
                nextIndex++;
                if (current == 'u') {
                    int value = 0;
                    // Each digit shifts the value left four bits; for example the digits 0, 0, e,
                    // 9 give 0, 0, 14, then 14*16+9 = 233.
                    for (int digit = 0; digit < 4; digit++) {
                        char hex = sequence[nextIndex];
                        nextIndex++;
                        switch (hex) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                // Subtracting '0' maps '0' to '9' onto 0 to 9.
                                value = (value << 4) + hex - '0';
                                break;
                            default:
                                switch (hex) {
                                    case 'A':
                                    case 'B':
                                    case 'C':
                                    case 'D':
                                    case 'E':
                                    case 'F':
                                        // Uppercase 'A' to 'F' map to 10 to 15.
                                        value = (value << 4) + 10 + hex - 'A';
                                        break;
                                    default:
                                        switch (hex) {
                                            case 'a':
                                            case 'b':
                                            case 'c':
                                            case 'd':
                                            case 'e':
                                            case 'f':
                                                // Lowercase 'a' to 'f' map to 10 to 15 as well.
                                                value = (value << 4) + 10 + hex - 'a';
                                                break;
                                            default:
                                                // Any non-hex char among the four digits aborts the
                                                // whole decode.
                                                throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
                                        }
                                }
                        }
                    }
                    output[outputIndex] = (char) value;
                    outputIndex++;
                } else {
                    // Only these four letters are translated, so an escaped backslash or quote is
                    // copied as that char.
                    if (current == 't') {
                        current = '\t';
                    } else if (current == 'r') {
                        current = '\r';
                    } else if (current == 'n') {
                        current = '\n';
                    } else if (current == 'f') {
                        current = '\f';
                    }
                    output[outputIndex] = current;
                    outputIndex++;
                }
                // Skips the whole escape: two chars, or six for a u escape.
                i = nextIndex;
            }
        }
        // Only the filled part of the buffer becomes the string.
        return new String(output, 0, outputIndex);
    }
}
