/*
 * Maps short type names to Class objects and turns string values into objects of a named type,
 * such as boxed primitives, String or the big-number classes. loadClass looks a name up in typeMap
 * and falls back to Class.forName. parseValue matches a short or java.lang-qualified name to a
 * numbered kind, then parses the value with the matching standard parser. Every call to either
 * method also advances the two static counters lastState and nextState: each new value is an old
 * counter plus a constant, reduced modulo 128, and the parity of that sum picks the branch. The
 * two methods do not call each other and need no call order beyond class initialization, which
 * fills typeMap.
 */
package com.pelderix.ads;

import android.util.Log;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

/**
 * All state lives in static fields, so every caller in the process shares typeMap and both
 * counters.
 */
public class TypeResolver {
    // Short type names mapped to their classes
    private static final Map<String, Class<?>> typeMap = new HashMap<>();

    // Counters that every call mixes forward; their parity guards the trap branches below
    private static int lastState;

    /**
     * Starts at 1, but the static initializer replaces it before any method can run; lastState
     * keeps Java's default 0 until a method writes it.
     */
    private static int nextState = 1;

    static {
        // Lowercase keys map to primitive TYPE classes and capitalized keys to wrapper classes, so
        // lookups are case-sensitive: "int" gives int.class and "Integer" gives Integer.class.
        // Only the lowercase "string" is registered for String.
        typeMap.put("string", String.class);
        typeMap.put("boolean", Boolean.TYPE);
        typeMap.put("Boolean", Boolean.class);
        typeMap.put("byte", Byte.TYPE);
        typeMap.put("Byte", Byte.class);
        typeMap.put("char", Character.TYPE);
        typeMap.put("Character", Character.class);
        typeMap.put("short", Short.TYPE);
        typeMap.put("Short", Short.class);
        typeMap.put("int", Integer.TYPE);
        typeMap.put("Integer", Integer.class);
        typeMap.put("long", Long.TYPE);
        typeMap.put("Long", Long.class);
        typeMap.put("double", Double.TYPE);
        typeMap.put("Double", Double.class);
        typeMap.put("float", Float.TYPE);
        typeMap.put("Float", Float.class);
        // The big-number types are registered under their simple names; fully qualified names are
        // not keys here, so loadClass sends them to Class.forName.
        typeMap.put("BigDecimal", BigDecimal.class);
        typeMap.put("BigInteger", BigInteger.class);
        // In general these three lines add 0x37 to the entry value: mix is entryState ^ 0x37,
        // carry is the doubled shared bits, and ((mix | carry) << 1) - (carry ^ mix) equals mix +
        // carry. With lastState still 0, mix is 55, carry is 0 and sum is 110 - 55 = 55.
        int entryState = lastState;
        int mix = entryState & ~0x37 | ~entryState & 0x37;
        int carry = -(-((entryState & 0x37) << 1));
        int sum = ((mix | carry) << 1) - (carry ^ mix);
        nextState = sum % 128;
        // The initializer runs once while lastState is still 0, so the sum is always 55, which is
        // odd, and the trap branch is skipped.
        if (sum % 2 == 0) {
            int trap = 53 / 0;
        }
    }

    /**
     * Resolves a type name to its Class: registered short names come from typeMap, and any other
     * name goes to Class.forName, which needs a fully qualified binary name and throws
     * ClassNotFoundException when no such class loads.
     */
    public static Class<?> loadClass(String type) throws ClassNotFoundException {
        int entryState = lastState;
        // entryStep is lastState + 0x1e, and entrySum is entryStep - 1 because ~x + 2x = x - 1, so
        // entrySum = lastState + 29. From the initial lastState of 0 that gives 29, which is odd,
        // so the lookup at 59 runs.
        int entryStep = (entryState ^ 0x1e) + ((entryState & 0x1e) << 1);
        int entrySum = ~entryStep + ((entryStep & ~0) << 1);
        // nextState is written here on entry, so it changes even when Class.forName later throws.
        nextState = entrySum % 128;
        int entryParity = entrySum % 2;
        // The labeled block lets a missed lookup in either branch jump past the map-hit return to
        // the Class.forName fallback at 83.
        found: {
            Class<?> cls;
            if (entryParity != 0) {
                cls = typeMap.get(type);
                if (cls == null) {
                    break found;
                }
            } else {
                // The even-parity branch does the same lookup, then reaches the trap before the
                // result is used.
                cls = typeMap.get(type);
                int trap = 7 / 0;
                if (cls == null) {
                    break found;
                }
            }
            // On a map hit the counters move on before the class is returned. Because (x & 0x5b) +
            // (x | 0x5b) equals x + 0x5b, lastState ends as (nextState + 91) % 128; for nextState
            // 55 that is 146 % 128 = 18.
            int cur = nextState;
            int shifted = (cur ^ 0x20) + ((cur & 0x20) << 1);
            int sum = (shifted & ~0) + (shifted | 0xffffffff);
            lastState = sum % 128;
            int parity = sum % 2;
            int cur2 = nextState;
            int low = cur2 & 0x5b;
            int high = -(-(cur2 | 0x5b));
            int sum2 = (low & high) + (high | low);
            lastState = sum2 % 128;
            int parity2 = sum2 % 2;
            return cls;
        }
        // Names missing from typeMap, such as "java.lang.String", go to Class.forName with the
        // caller's class loader. A miss throws ClassNotFoundException before lastState is updated
        // below.
        Class<?> cls = Class.forName(type);
        int cur = nextState;
        // mix and carry together add 0x15, so lastState becomes (nextState + 21) % 128; for
        // nextState 55 that is 76.
        int mix = cur & ~0x15 | ~cur & 0x15;
        int carry = -(-((cur & 0x15) << 1));
        int sum = (mix & carry) + (carry | mix);
        lastState = sum % 128;
        int parity = sum % 2;
        return cls;
    }

    /**
     * Converts value to an object of the named type, or returns null when value is null or the
     * type is not one of the names tested in the first switch. Both short names and the
     * java.lang-prefixed names spelled out below are accepted. A null type with a non-null value
     * makes type.hashCode() throw NullPointerException.
     */
    public static Object parseValue(String type, String value) {
        int entryState = nextState;
        int entryMask = entryState & 0x71;
        // -(-y) is y, and (s ^ 0x71) | (s & 0x71) is s | 0x71, so entrySum = (s & 0x71) + (s |
        // 0x71) = s + 113. With nextState 55, lastState becomes 168 % 128 = 40.
        int entrySum = entryMask - ~-(-(entryState ^ 0x71 | entryMask)) - 1;
        lastState = entrySum % 128;
        int entryParity = entrySum % 2;
        // A null value skips parsing entirely and returns null from the end of the method,
        // whatever the type.
        if (value != null) {
            // kind selects a parse group in the second switch. Its start value of 15 lies in the
            // int group and survives only where a case breaks without assigning it.
            int kind = 15;
            // Switching on hashCode narrows the type to one candidate. Each case re-checks with
            // equals because different strings can share a hash, and a mismatch sets kind to -1,
            // which the second switch logs before returning null.
            switch (type.hashCode()) {
                case -2056817302: {
                    if (!type.equals("java.lang.Integer")) {
                        kind = -1;
                        break;
                    }
                    // low + high with low = cur & 0x65 and high = cur | 0x65 is cur + 0x65, so
                    // nextState = (lastState + 101) % 128, and kind 16 parses as an int.
                    int cur = lastState;
                    int low = cur & 0x65;
                    int high = -(-(cur ^ 0x65 | low));
                    int sum = ((low | high) << 1) - (high ^ low);
                    nextState = sum % 128;
                    int parity = sum % 2;
                    kind = 16;
                    break;
                }
                case -1325958191: {
                    if (type.equals("double")) {
                        int cur = lastState;
                        // ((cur | k) << 1) - (cur ^ k) equals cur + k, so the sum is lastState +
                        // 0x6f. With lastState 40 it is 151, which is odd, so kind becomes 20, the
                        // double group.
                        int sum = ((cur | 0x6f) << 1) - (cur ^ 0x6f);
                        nextState = sum % 128;
                        kind = sum % 2 == 0 ? 64 : 20;
                        int cur2 = nextState;
                        int low = cur2 & 0x39;
                        int high = -(-(cur2 ^ 0x39 | low));
                        int sum2 = ((low | high) << 1) - (high ^ low);
                        lastState = sum2 % 128;
                        int parity = sum2 % 2;
                        break;
                    }
                    kind = -1;
                    break;
                }
                case -1281680763: {
                    if (type.equals("java.lang.BigDecimal")) {
                        int cur = lastState;
                        int sum = ((cur | 0x5f) << 1) - (cur ^ 0x5f);
                        nextState = sum % 128;
                        kind = sum % 2 == 0 ? 89 : 27;
                        break;
                    }
                    kind = -1;
                    break;
                }
                case -891985903: {
                    if (type.equals("string")) {
                        // low + (cur ^ 0x41 | low) is (cur & 0x41) + (cur | 0x41), which is cur +
                        // 0x41. Either parity gives kind 0 or 1, and both return the string
                        // unchanged.
                        int cur = nextState;
                        int low = cur & 0x41;
                        int sum = low + (cur ^ 0x41 | low);
                        lastState = sum % 128;
                        if (sum % 2 != 0) {
                            kind = 1;
                            break;
                        }
                        kind = 0;
                        break;
                    }
                    kind = -1;
                    break;
                }
                case -865892238: {
                    if (type.equals("java.lang.BigInteger")) {
                        int cur = lastState;
                        int low = cur & 0x75;
                        int mix = (cur | 0x75) & ~low;
                        int carry = -(-(low << 1));
                        int sum = (mix ^ carry) + ((mix & carry) << 1);
                        nextState = sum % 128;
                        kind = sum % 2 == 0 ? 96 : 29;
                        break;
                    }
                    kind = -1;
                    break;
                }
                case -726803703: {
                    if (type.equals("Character")) {
                        int cur = lastState;
                        int low = cur & 9;
                        int sum = ((cur ^ 9 | low) << 1) - ((cur | 9) & ~low);
                        nextState = sum % 128;
                        kind = sum % 2 == 0 ? 58 : 9;
                        break;
                    }
                    kind = -1;
                    break;
                }
                case -672261858: {
                    if (!type.equals("Integer")) {
                        kind = -1;
                        break;
                    }
                    // The sum is lastState + 0x7b. An odd sum keeps kind at its start value 15,
                    // which the second switch parses as an int.
                    int cur = lastState;
                    int sum = ((cur | 0x7b) << 1) - (cur ^ 0x7b);
                    nextState = sum % 128;
                    if (sum % 2 != 0) {
                        break;
                    }
                    kind = 66;
                    break;
                }
                case -527879800: {
                    if (type.equals("java.lang.Float")) {
                        // lastState becomes nextState + 93 and nextState then becomes lastState +
                        // 0x35, both mod 128; kind 25 parses as a float.
                        int sum = nextState + 93;
                        lastState = sum % 128;
                        int parity = sum % 2;
                        kind = 25;
                        int cur = lastState;
                        int sum2 = (cur & 0x35) + (cur | 0x35);
                        nextState = sum2 % 128;
                        int parity2 = sum2 % 2;
                        break;
                    }
                    kind = -1;
                    break;
                }
                case -515992664: {
                    if (!type.equals("java.lang.Short")) {
                        kind = -1;
                        break;
                    }
                    int cur = nextState;
                    int sum = (cur ^ 0x15) + ((cur & 0x15) << 1);
                    lastState = sum % 128;
                    int parity = sum % 2;
                    kind = 13;
                    break;
                }
                case 104431: {
                    if (!type.equals("int")) {
                        kind = -1;
                        break;
                    }
                    int cur = lastState;
                    // The sum is lastState + 0x33, and kind 14 is the int group. The following
                    // lines set lastState to (nextState + 0x47) % 128, since doubled and negated
                    // add to 2(x | k) - (x ^ k).
                    int low = cur & 0x33;
                    int high = cur ^ 0x33 | low;
                    int sum = (low & high) + (high | low);
                    nextState = sum % 128;
                    int parity = sum % 2;
                    kind = 14;
                    int cur2 = nextState;
                    int low2 = cur2 & 0x47;
                    int doubled = (cur2 ^ 0x47 | low2) << 1;
                    int negated = -((cur2 | 0x47) & ~low2);
                    int sum2 = (doubled & negated) + (negated | doubled);
                    lastState = sum2 % 128;
                    int parity2 = sum2 % 2;
                    break;
                }
                case 2086184: {
                    if (type.equals("Byte")) {
                        // The sum is nextState + 0x13, and kind 6 parses as a byte.
                        int cur = nextState;
                        int sum = ((cur | 0x13) << 1) - (cur ^ 0x13);
                        lastState = sum % 128;
                        int parity = sum % 2;
                        kind = 6;
                        break;
                    }
                    kind = -1;
                    break;
                }
                case 2374300: {
                    if (!type.equals("Long")) {
                        kind = -1;
                        break;
                    }
                    int cur = nextState;
                    int low = cur & 0x2b;
                    int sum = low - ~(cur ^ 0x2b | low) - 1;
                    lastState = sum % 128;
                    kind = sum % 2 != 0 ? 42 : 18;
                    int cur2 = lastState;
                    int low2 = cur2 & 0x2f;
                    int sum2 = ((cur2 | 0x2f) & ~low2) - ~(low2 << 1) - 1;
                    nextState = sum2 % 128;
                    int parity = sum2 % 2;
                    break;
                }
                case 3039496: {
                    if (type.equals("byte")) {
                        // lastState + 86 - 1 sets nextState to lastState + 85, and kind 5 parses
                        // as a byte.
                        int sum = lastState + 86 - 1;
                        nextState = sum % 128;
                        int parity = sum % 2;
                        kind = 5;
                        break;
                    }
                    kind = -1;
                    break;
                }
                case 3052374: {
                    if (!type.equals("char")) {
                        kind = -1;
                        break;
                    }
                    // doubled is 2(cur | 15) and negated is -(cur ^ 15), so their sum is nextState
                    // + 15, whose parity decides kind.
                    int cur = nextState;
                    int mix = cur ^ 0xf;
                    int doubled = (0xf & cur | mix) << 1;
                    int negated = -mix;
                    int sum = (doubled & negated) + (doubled | negated);
                    lastState = sum % 128;
                    kind = sum % 2 == 0 ? 8 : 6;
                    break;
                }
                case 3327612: {
                    if (!type.equals("long")) {
                        kind = -1;
                        break;
                    }
                    int cur = nextState;
                    // (cur ^ k) + ((cur & k) << 1) is the sum-without-carry plus the carry, so
                    // lastState = (nextState + 0x75) % 128; kind 17 parses as a long.
                    int sum = (cur ^ 0x75) + ((cur & 0x75) << 1);
                    lastState = sum % 128;
                    int parity = sum % 2;
                    kind = 17;
                    break;
                }
                case 64711720: {
                    if (!type.equals("boolean")) {
                        kind = -1;
                        break;
                    }
                    int cur = lastState;
                    // The sum is lastState + 0x21; kind 3 or 2 both parse as a boolean.
                    int low = cur & 0x21;
                    int high = cur ^ 0x21 | low;
                    int sum = (low & high) + (high | low);
                    nextState = sum % 128;
                    kind = sum % 2 == 0 ? 3 : 2;
                    break;
                }
                case 67973692: {
                    if (!type.equals("Float")) {
                        kind = -1;
                        break;
                    }
                    // ~shifted + 2·shifted is shifted - 1, so lastState = (nextState + 21) % 128.
                    int shifted = nextState + 22;
                    int sum = ~shifted + ((shifted & ~0) << 1);
                    lastState = sum % 128;
                    kind = sum % 2 != 0 ? 8 : 24;
                    break;
                }
                case 79860828: {
                    if (type.equals("Short")) {
                        int cur = nextState;
                        int mix = cur ^ 0x6d;
                        int sum = ((cur & 0x6d | mix) << 1) - mix;
                        lastState = sum % 128;
                        int parity = sum % 2;
                        kind = 12;
                        break;
                    }
                    kind = -1;
                    break;
                }
                case 97526364: {
                    if (!type.equals("float")) {
                        kind = -1;
                        break;
                    }
                    int cur = lastState;
                    int mix = cur ^ 0x67;
                    int sum = ((cur & 0x67 | mix) << 1) - ~-mix - 1;
                    nextState = sum % 128;
                    int parity = sum % 2;
                    kind = 23;
                    int cur2 = nextState;
                    int doubled = (cur2 ^ 0x25 | cur2 & 0x25) << 1;
                    int mix2 = ~cur2 & 0x25 | cur2 & ~0x25;
                    int negated = -mix2;
                    int sum2 = ((doubled | negated) << 1) - (negated ^ doubled);
                    lastState = sum2 % 128;
                    int parity2 = sum2 % 2;
                    break;
                }
                case 109413500: {
                    if (!type.equals("short")) {
                        kind = -1;
                        break;
                    }
                    int cur = nextState;
                    // shifted is nextState + 0x20 and the next line subtracts 1, so lastState =
                    // (nextState + 31) % 128; kind 11 parses as a short.
                    int shifted = ((cur | 0x20) << 1) - (cur ^ 0x20);
                    int sum = (shifted & ~0) + (shifted | 0xffffffff);
                    lastState = sum % 128;
                    int parity = sum % 2;
                    kind = 11;
                    break;
                }
                case 155276373: {
                    if (type.equals("java.lang.Character")) {
                        int cur = nextState;
                        int sum = ((cur | 0x69) << 1) - (cur ^ 0x69);
                        lastState = sum % 128;
                        kind = sum % 2 != 0 ? 74 : 10;
                        break;
                    }
                    kind = -1;
                    break;
                }
                case 344809556: {
                    if (!type.equals("java.lang.Boolean")) {
                        kind = -1;
                        break;
                    }
                    int cur = lastState;
                    // ~(cur & 0x61) & high clears the shared bits from high, so the sum is 2·high
                    // - (high - (cur & 0x61)) = cur + 0x61; kind 4 parses as a boolean.
                    int high = cur | 0x61;
                    int sum = (high << 1) - (~(cur & 0x61) & high);
                    nextState = sum % 128;
                    int parity = sum % 2;
                    kind = 4;
                    break;
                }
                case 398507100: {
                    if (!type.equals("java.lang.Byte")) {
                        kind = -1;
                        break;
                    }
                    int cur = nextState;
                    int low = cur & 0x31;
                    int mix = (cur | 0x31) & ~low;
                    int carry = -(-(low << 1));
                    int sum = ((mix | carry) << 1) - (mix ^ carry);
                    lastState = sum % 128;
                    kind = sum % 2 == 0 ? 7 : 57;
                    int cur2 = lastState;
                    int sum2 = (cur2 & ~0x6f | ~cur2 & 0x6f) - ~((cur2 & 0x6f) << 1) - 1;
                    nextState = sum2 % 128;
                    int parity = sum2 % 2;
                    break;
                }
                case 398795216: {
                    if (!type.equals("java.lang.Long")) {
                        kind = -1;
                        break;
                    }
                    int cur = nextState;
                    int mix = cur ^ 0x5d;
                    int sum = ((cur & 0x5d | mix) << 1) - mix;
                    lastState = sum % 128;
                    int parity = sum % 2;
                    kind = 19;
                    int cur2 = lastState;
                    int low2 = cur2 & 5;
                    int sum2 = low2 - ~-(-(cur2 ^ 5 | low2)) - 1;
                    nextState = sum2 % 128;
                    int parity2 = sum2 % 2;
                    break;
                }
                case 761287205: {
                    if (type.equals("java.lang.Double")) {
                        int sum = nextState + 84 - 1;
                        lastState = sum % 128;
                        kind = sum % 2 != 0 ? 34 : 22;
                        break;
                    }
                    kind = -1;
                    break;
                }
                case 1195259493: {
                    // The sum is nextState + 0x2f, and kind 1 returns the string unchanged.
                    if (type.equals("java.lang.String")) {
                        int cur = nextState;
                        int low = cur & 0x2f;
                        int high = cur ^ 0x2f | low;
                        int sum = (low ^ high) + ((high & low) << 1);
                        lastState = sum % 128;
                        int parity = sum % 2;
                        kind = 1;
                        break;
                    }
                    kind = -1;
                    break;
                }
                case 1438607953: {
                    if (type.equals("BigDecimal")) {
                        int cur = nextState;
                        // shifted is nextState + 0x38; (shifted | -1) << 1 is -2, and subtracting
                        // ~shifted adds shifted + 1, so the sum is nextState + 55.
                        int shifted = ((cur | 0x38) << 1) - (cur ^ 0x38);
                        int sum = ((shifted | 0xffffffff) << 1) - ~shifted;
                        lastState = sum % 128;
                        kind = sum % 2 != 0 ? 32 : 26;
                        break;
                    }
                    kind = -1;
                    break;
                }
                case 1729365000: {
                    // The sum is nextState + 0x25; kind 4 or 3 both parse as a boolean.
                    if (type.equals("Boolean")) {
                        int cur = nextState;
                        int low = cur & 0x25;
                        int mix = (cur | 0x25) & ~low;
                        int carry = -(-(low << 1));
                        int sum = (mix & carry) + (mix | carry);
                        lastState = sum % 128;
                        if (sum % 2 != 0) {
                            kind = 4;
                            break;
                        }
                        kind = 3;
                        break;
                    }
                    kind = -1;
                    break;
                }
                case 1854396478: {
                    if (!type.equals("BigInteger")) {
                        kind = -1;
                        break;
                    }
                    int cur = nextState;
                    // The sum is nextState + 0x79, and kind 28 builds a BigInteger. lastState is
                    // then set again from nextState + 0x37.
                    int low = cur & 0x79;
                    int high = -(-(cur ^ 0x79 | low));
                    int sum = ((low | high) << 1) - (high ^ low);
                    lastState = sum % 128;
                    int parity = sum % 2;
                    kind = 28;
                    int cur2 = nextState;
                    int low2 = cur2 & 0x37;
                    int high2 = cur2 | 0x37;
                    int sum2 = ((low2 | high2) << 1) - (high2 ^ low2);
                    lastState = sum2 % 128;
                    int parity2 = sum2 % 2;
                    break;
                }
                case 2052876273: {
                    if (type.equals("Double")) {
                        int cur = lastState;
                        // (cur & k) + (cur | k) is cur + k, so nextState = (lastState + 45) % 128,
                        // and kind 21 parses as a double.
                        int sum = (cur & 0x2d) + (cur | 0x2d);
                        nextState = sum % 128;
                        int parity = sum % 2;
                        kind = 21;
                        int cur2 = nextState;
                        int mix = cur2 ^ 0xb;
                        int carry = (cur2 & 0xb) << 1;
                        int sum2 = ((mix | carry) << 1) - (carry ^ mix);
                        lastState = sum2 % 128;
                        int parity2 = sum2 % 2;
                        break;
                    }
                    kind = -1;
                    break;
                }
                default:
                    kind = -1;
                    break;
            }
            // Kinds come in groups of two or three per target type, and each group runs one
            // standard parser. Parse failures, such as NumberFormatException from "12a" for an
            // int, are not caught and reach the caller.
            switch (kind) {
                case 0:
                case 1: {
                    // shifted is lastState + 0x42 and the sum is shifted - 1, so nextState =
                    // (lastState + 65) % 128. Both paths return the string unchanged, but an even
                    // sum first takes the trap branch.
                    int cur = lastState;
                    int shifted = (cur & 0x42) + (cur | 0x42);
                    int sum = (shifted & ~0) + (shifted | 0xffffffff);
                    nextState = sum % 128;
                    if (sum % 2 != 0) {
                        return value;
                    }
                    ((TypeResolver) null).superHashCode();
                    return value;
                }
                case 2:
                case 3:
                case 4:
                    // Boolean.parseBoolean never throws: only "true" in any letter case gives
                    // true, and anything else, including "1" or "", gives false.
                    return Boolean.parseBoolean(value);
                case 5:
                case 6:
                case 7:
                    // Byte.parseByte reads signed decimal in -128..127; "200" or "" throws
                    // NumberFormatException.
                    return Byte.parseByte(value);
                case 8:
                case 9:
                case 10: {
                    Character character;
                    // An empty string has no first character, so the result is null. On this path
                    // lastState becomes nextState + 33, and an odd sum takes a trap branch first.
                    if (value.length() == 0) {
                        int cur = nextState;
                        int sum = (cur ^ 0x21) - ~-(-((cur & 0x21) << 1)) - 1;
                        lastState = sum % 128;
                        if (sum % 2 != 0) {
                            int trap = 61 / 0;
                        }
                        character = null;
                    } else {
                        // Only the first character is kept: "xyz" gives 'x', boxed to Character.
                        character = value.charAt(0);
                    }
                    // The sum works out to 2(cur | 0x59) - (cur ^ 0x59) = nextState + 89. An odd
                    // sum takes the trap branch before the character is returned.
                    int cur = nextState;
                    int sum = ((cur ^ 0x59 | cur & 0x59) << 1) - ~-(~cur & 0x59 | cur & ~0x59) - 1;
                    lastState = sum % 128;
                    if (sum % 2 != 0) {
                        ((TypeResolver) null).superHashCode();
                    }
                    return character;
                }
                case 11:
                case 12:
                case 13:
                    // Short.parseShort reads signed decimal in -32768..32767; larger text such as
                    // "40000" throws NumberFormatException.
                    return Short.parseShort(value);
                case 14:
                case 15:
                case 16: {
                    // Integer.parseInt reads signed decimal such as "-42"; "3000000000" is out of
                    // int range and throws NumberFormatException. The result is boxed before the
                    // counter update.
                    Integer integer = Integer.parseInt(value);
                    int cur = lastState;
                    int low = cur & 0x53;
                    int sum = low + (cur ^ 0x53 | low);
                    nextState = sum % 128;
                    int parity = sum % 2;
                    return integer;
                }
                case 17:
                case 18:
                case 19: {
                    Long longValue = Long.parseLong(value);
                    // nextState = (lastState + 0x47) % 128; an even sum takes the trap branch
                    // before the Long is returned.
                    int cur = lastState;
                    int sum = (cur & 0x47) + (cur | 0x47);
                    nextState = sum % 128;
                    if (sum % 2 == 0) {
                        ((TypeResolver) null).superHashCode();
                    }
                    return longValue;
                }
                case 20:
                case 21:
                case 22: {
                    // Double.parseDouble accepts forms such as "1e3", "NaN" and text with
                    // surrounding whitespace. Afterwards nextState = (lastState + 33) % 128, and
                    // an even sum takes the trap branch.
                    Double doubleValue = Double.parseDouble(value);
                    int cur = lastState;
                    int sum = (cur ^ 0x21) + ((cur & 0x21) << 1);
                    nextState = sum % 128;
                    if (sum % 2 == 0) {
                        int trap = 98 / 0;
                    }
                    return doubleValue;
                }
                case 23:
                case 24:
                case 25:
                    // Float.parseFloat follows the same syntax as the double parser but rounds to
                    // float precision, so "0.1" gives the nearest float.
                    return Float.parseFloat(value);
                case 26:
                case 27:
                    // new BigDecimal keeps the written scale: "1.50" has scale 2 and is not equal
                    // to "1.5" under equals. Whitespace in the text throws NumberFormatException.
                    return new BigDecimal(value);
                case 28:
                case 29: {
                    // BigInteger accepts decimal text of any length, such as
                    // "123456789012345678901234567890".
                    BigInteger integer = new BigInteger(value);
                    // lastState = (nextState + 0x3b) % 128; an odd sum takes the trap branch
                    // before the BigInteger is returned.
                    int cur = nextState;
                    int low = cur & 0x3b;
                    int high = cur | 0x3b;
                    int sum = (low & high) + (high | low);
                    lastState = sum % 128;
                    if (sum % 2 != 0) {
                        ((TypeResolver) null).superHashCode();
                    }
                    return integer;
                }
                default:
                    // Every kind outside the groups above, including -1 from a failed equals
                    // check, ends here: the type is logged at debug level under tag "wv" and null
                    // is returned, the same result a null value gives.
                    Log.d("wv", "unknown type " + type);
                    return null;
            }
        }
        // nextState + 82, minus 1 through ~x + 2x, gives lastState = (nextState + 81) % 128. An
        // odd sum takes the trap branch before null is returned.
        int shifted = nextState + 82;
        int sum = ~shifted + ((shifted & ~0) << 1);
        lastState = sum % 128;
        if (sum % 2 != 0) {
            ((TypeResolver) null).superHashCode();
        }
        return null;
    }

    /**
     * Returns Object's identity-based hash for the instance, bypassing any override. parseValue
     * reaches it only through the null-cast calls in its trap branches.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
