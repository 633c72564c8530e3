/*
 * Static text helpers with no shared state beyond the constant EMPTY, which the join methods
 * return for null input. They cover charset re-encoding, cutting at a marker, number and time
 * formatting, emptiness and format checks for email, mobile numbers and codes, joining, display
 * width, MD5 hex digests, HTML escaping and character filtering. Each method works only on its
 * arguments, so the helpers can be called in any order.
 */
package net.telretec.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtil {
    private static final String ALGORITHM = "AES/ECB/NoPadding";
    private static String EMPTY = "";
    public static String StringToUTF8(String str) {
        try {
            // Each UTF-8 byte becomes one ISO-8859-1 char, so a char encoded in two bytes turns
            // into two chars; decodeUTF8 turns such text back.
            return new String(str.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String convertCharset(String content, String fromCharset, String toCharset) {
        // Names are compared exactly, so "utf-8" against "UTF-8" still goes through the re-encode.
        if (fromCharset.equals(toCharset)) {
            return content;
        }
        try {
            return new String(content.getBytes(fromCharset), toCharset);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name surfaces as an unchecked IllegalArgumentException rather
            // than the checked exception.
            throw new IllegalArgumentException(e);
        }
    }

    public static String cutFromIndexOf(String source, String spec) {
        int index = source.indexOf(spec);
        if (index != -1) {
            // The result starts with spec itself: cutFromIndexOf("a=b", "=") gives "=b"; when spec
            // is absent the whole source comes back.
            return source.substring(index);
        } else {
            return source;
        }
    }
    public static String cutToIndexOf(String source, String spec) {
        int index = source.indexOf(spec);
        if (index != -1) {
            // Keeps the text before the first spec, without it: cutToIndexOf("a=b", "=") gives
            // "a".
            return source.substring(0, index);
        } else {
            return source;
        }
    }

    public static String decodeUTF8(String Str) {
        try {
            return new String(Str.getBytes("ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String formatLeftOne(double value) {
        // Rounds half up to one decimal, then drops ".0": 2.45 gives "2.5", and 3.96 gives "4".
        String str = BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).toString();
        str.endsWith(".0");
        return str.replace(".0", "");
    }

    /**
     * 超过100000格式为**万
      */
    public static String formatNumber(int number) {
        String str = String.valueOf(number);
        // Only values above 100000 are shortened, by cutting the last four digits without
        // rounding: 123456 gives "12万", while 100000 stays "100000".
        if(number > 100000) {
            str = str.substring(0, str.length() - 4);
            return str + "万";
        }
        return str;
    }


    /**
     * Time since the given moment in milliseconds, in the device language, to the minute: "5
     * minutes ago", "2 days ago".
     */
    public static String formatTimeAgo(long timeMillis) {
        return DateUtils.getRelativeTimeSpanString(timeMillis, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String formatScore(double score)
    {
        // Rounds half up to a whole number, away from zero on a tie: 2.5 gives "3" and -2.5 gives
        // "-3".
        return BigDecimal.valueOf(score).setScale(0, RoundingMode.HALF_UP).toString();
    }
    public static String formatScore(String score) {
        // Text that is not a number throws NumberFormatException from Double.valueOf.
        return formatScore(Double.valueOf(score).doubleValue());
    }

    public static int getDefaultIndex(final String[] list, final String lang, final int def) {
        if (TextUtils.isEmpty(lang)) {
            return def;
        }
        // k keeps the last matching index, so with duplicates the later one wins; def is returned
        // only for an empty lang, and with no match the result is 0.
        int i = 0, k = 0;
        for (final String str : list) {
            if (str.equals(lang)) {
                k = i;
            }
            i += 1;
        }
        return k;
    }
    public static boolean hasItem(final Iterable<?> iterable, final String searchItem) {
        if (iterable == null) {
            return false;
        } else {
            for (final Object o : iterable)
                if (o.toString().equals(searchItem)) {
                    return true;
                }
        }
        return false;
    }
    /**
     * Each char is handled once, so text that already holds entities is escaped again: "&lt;"
     * becomes "&amp;lt;".
     */
    public static String htmlEncode(String src) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            switch (c) {
                case '&':
                    stringBuilder.append("&amp;");
                    break;

                case '<':
                    stringBuilder.append("&lt;");
                    break;

                case '>':
                    stringBuilder.append("&gt;");
                    break;

                case '"':
                    stringBuilder.append("&quot;");
                    break;

                default:
                    stringBuilder.append(c);
            }
        }
        return stringBuilder.toString();
    }
    /**
     * Search for an object that matches the item in the array.<br>
     * If the object exists, return the index of the object, or return the -1.
     * @param iterable item array.
     * @param searchItem search object.
     * @return the index of the search object.
     */
    public static int indexOfItems(final Iterable<?> iterable, final String searchItem) {
        int count = 0;
        if (iterable == null) {
            return -1;
        } else {
            for (final Object o : iterable)
                if (o.toString().equals(searchItem)) {
                    return count;
                } else {
                    count += 1;
                }
        }
        return -1;
    }
    public static boolean isAllEmpty(String... strings) {
        // An empty argument list gives true, since no string fails the check.
        for (String str : strings) {
            if (!isEmpty(str)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAnyEmpty(String... strings) {
        // An empty argument list gives false.
        for (String str : strings) {
            if (isEmpty(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for null and for text of only whitespace.
     */
    public static boolean isBlank(String text) {
        return (text == null) || (text.trim().length() == 0);
    }

    public static boolean isEmailValidate(String email) {
        return Pattern.compile("[a-zA-Z][\\w_]+@\\w+(\\.\\w+)+").matcher(email)
                .matches();
    }

    public static boolean isEmpty(String text) {
        return (text == null) || (text.length() == 0);
    }
    public static boolean isEmpty(List<?> list) {
        if (list == null) {
            return true;
        }
        return list.isEmpty();
    }

    public static boolean isMobileNO(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        } else if (!phoneNumber.matches("[1][0123456789]\\d{9}")) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isValidateCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        // Exactly four digits, so "0123" passes while "123" and "12345" do not.
        return code.matches("^\\d{4}$");
    }
    public static String join(final Iterable<?> iterable, final String separator) {
        if (iterable == null)
            return EMPTY;
        final StringBuilder stringBuilder = new StringBuilder();
        for (final Object o : iterable) {
            // A separator is added only once the builder holds text, so leading elements whose
            // text is empty get none: ["", "a"] with "," gives "a". A null separator joins with
            // nothing.
            if ((stringBuilder.length() > 0) && (separator != null))
                stringBuilder.append(separator);
            stringBuilder.append(o);
        }
        return stringBuilder.toString();
    }
    public static String join(final String[] s, final String separator) {
        if (s == null) {
            return EMPTY;
        }
        // Arrays.asList wraps the array, and the Iterable join does the work.
        return join(Arrays.asList(s), separator);
    }
    public static String joinWithStr(List<String> elements, String separator){
        String str = "";
        if(elements == null)
        {
            return EMPTY;
        }
        if(elements != null)
        {
            String temp = str;
            for (String ele : elements){
                // Each element is prefixed with the separator, then the first separator is
                // removed: ["a","b"] with "," builds ",a,b" and returns "a,b", and an empty list
                // gives "".
                temp += separator+ele;
            }
            // Pattern.quote makes a separator such as "." or "|" match literally in replaceFirst.
            return temp.length() > 0?(temp.replaceFirst(Pattern.quote(separator), "")):temp;
        } else {
            return str;
        }
    }

    public static int length(final String string) {
        int length = 0;
        for (int i = 0; i < string.length(); i += 1) {
            final String temp = string.substring(i, i + 1);
            // Chars in this range count as width 2 and all others as 1, so "a" followed by one
            // such char gives 3.
            if (temp.matches("[\u0391-\uFFE5]")) {
                length += 2;
            } else {
                length += 1;
            }
        }
        return length;
    }

    /**
     * Get the localized string array
     */
    public static String[] localizedStringArray(String name, Context context)
    {
        int resId = context.getResources().getIdentifier(name, "array", context.getPackageName());
        // getIdentifier returns 0 when no array resource has this name in the app package, and
        // null is returned then.
        if (resId == 0) {
            return null;
        }
        return context.getResources().getStringArray(resId);
    }

    /**
     * Method for the md5 encoder.
     *
     * @param str
     *            string source.
     * @return Encoded string.
     */
    public static String md5(String str) {
        String out = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes() here uses the platform default charset.
            md5.update(str.getBytes());
            out = new BigInteger(1, md5.digest()).toString(16);
            // BigInteger drops leading zero nibbles, so the hex is padded on the left to the full
            // 32 chars of a 128-bit digest.
            while (out.length() < 32) {
                out = new StringBuilder(out).insert(0, "0").toString();
            }
        } catch (NoSuchAlgorithmException e) {
            // With no MD5 provider the empty out is returned.
            e.printStackTrace();
        }
        return out;

    }
    public static String md5WithBase64(String str){
        try {
            // Get encoded string
            String encodedStr = Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
            // Get md5 string
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Base64 text is ASCII, so its char count equals its byte count and the whole text is
            // hashed.
            md5.update(encodedStr.getBytes(), 0, encodedStr.length());
            StringBuilder hex = new StringBuilder(new BigInteger(1, md5.digest()).toString(16));
            while (hex.length() < 32) {
                hex.insert(0, "0");
            }
            return hex.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * "N/A" for blank text, otherwise the text itself.
     */
    public static String NAIfBlank(String text) {
        return isBlank(text) ? "N/A" : text;
    }

    public static String removeEmoji(String str) {
        // Keeps chars inside the listed ranges plus carriage return and newline; every other char
        // is deleted, including both halves of any surrogate pair, so chars beyond U+FFFF are
        // always removed.
        String regex = "[^\\u0020-\\u007E\\u00A0-\\u00BE\\u2E80-\\uA4CF\\uF900-\\uFAFF\\uFE30-\\uFE4F\\uFF00-\\uFFEF\\u0080-\\u009F\\u2000-\\u201f\r\n]";
        return str.replaceAll(regex, "");
    }
    public static String reverse(String text) {
        final StringBuilder stringBuilder = new StringBuilder(text.length());
        for (int i = text.length() - 1; i >= 0; --i) {
            stringBuilder.append(text.charAt(i));
        }
        return stringBuilder.toString();
    }

    /**
     * A number written without exponent and trailing zeros: "1.50" gives "1.5", "2.0" gives "2",
     * "1E+3" gives "1000". Text that is not a number comes back unchanged, null as "0".
     */
    public static String toPlainString(String number) {
        if (number == null) {
            return "0";
        }
        try {
            BigDecimal value = new BigDecimal(number.trim());
            // Zero at any scale, such as "0.00", is returned as "0" without going through
            // stripTrailingZeros.
            if (value.signum() == 0) {
                return "0";
            }
            return value.stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /**
     * Like toPlainString with a "+" before positive numbers: "5.0" gives "+5", "-2" stays "-2" and
     * "0" stays "0". Signed text gives the same result again.
     */
    public static String toSignedString(String number) {
        String plain = toPlainString(number);
        try {
            if (new BigDecimal(plain).signum() > 0) {
                return "+" + plain;
            }
        } catch (NumberFormatException e) {
            // not a number: returned as it is
        }
        return plain;
    }
}
