package com.pelderix.ads;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdIdExtractor {
    // Rolling state updated on every call; its parity selects deliberate failure paths.
    private static int phase = 1;
    private static int marker;

    public static String extractId(Object obj) {
        int start = phase;
        int entry = (start & 0xb) - ~-(-(start | 0xb)) - 1;
        marker = entry % 128;
        if (obj != null) {
            String result = "";
            try {
                // The id sits in a URL held two reflective "a()" calls deep.
                Method outerMethod = obj.getClass().getDeclaredMethod("a");
                outerMethod.setAccessible(true);
                Object inner = outerMethod.invoke(obj);
                if (inner != null) {
                    int current = marker;
                    int low = current & 0x65;
                    int high = current ^ 0x65 | low;
                    int mix = ((low | high) << 1) - (high ^ low);
                    phase = mix % 128;
                    Method innerMethod = inner.getClass().getDeclaredMethod("a");
                    innerMethod.setAccessible(true);
                    String text = innerMethod.invoke(inner).toString();
                    Matcher matcher = Pattern.compile("[?&]id=([^&\\\"]*)").matcher(text);
                    if (matcher.find()) {
                        int before = marker;
                        int found = ((before ^ 0x6b | before & 0x6b) << 1) - (~before & 0x6b | before & ~0x6b);
                        phase = found % 128;
                        result = matcher.group(1);
                        int after = phase + 93;
                        marker = after % 128;
                    } else {
                        result = "";
                    }
                    int settled = phase;
                    int settledLow = settled & 0xf;
                    int done = ((settled ^ 0xf | settledLow) << 1) - ~-((settled | 0xf) & ~settledLow) - 1;
                    marker = done % 128;
                } else {
                    result = "";
                    int current = marker;
                    int done = (current & 7) + (current | 7);
                    phase = done % 128;
                }
                int tail = marker;
                int tailLow = tail & 0x71;
                int tailShifted = (tail ^ 0x71 | tailLow) << 1;
                int tailNegated = -((tail | 0x71) & ~tailLow);
                int tailMix = (tailShifted & tailNegated) + (tailNegated | tailShifted);
                phase = tailMix % 128;
            } catch (Exception e) {
                AdLog.logError("getLovinPackageName error", e);
            }
            int current = marker;
            int wide = current | 0x6f;
            int shifted = wide << 1;
            int negated = -(~(current & 0x6f) & wide);
            int mix = ((shifted | negated) << 1) - (negated ^ shifted);
            phase = mix % 128;
            if (mix % 2 == 0) {
                int crash = 38 / 0;
            }
            return result;
        }
        int shifted = marker + 100 - 1;
        phase = shifted % 128;
        if (shifted % 2 == 0) {
            ((AdIdExtractor) null).superHashCode();
        }
        int current = marker;
        int doubled = (current | 0x53) << 1;
        int negated = -(~current & 0x53 | current & ~0x53);
        int mix = (doubled & negated) + (doubled | negated);
        phase = mix % 128;
        return "";
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
