/*
 * Escapes newlines as backslash-n and double quotes as backslash-quote, and turns a null input
 * into an empty string.
 */
package com.pelderix.ads;

public abstract class StringEscaper {

    /**
     * Search and replacement strings in pairs, read two at a time.
     */
    private static final String[] REPLACEMENTS = {"\n", "\\n", "\"", "\\\""};

    public static String escape(String string) {
        if (string == null) {
            return "";
        }
        for (int i = 0; i < REPLACEMENTS.length; i += 2) {
            string = string.replace(REPLACEMENTS[i], REPLACEMENTS[i + 1]);
        }
        return string;
    }
}
