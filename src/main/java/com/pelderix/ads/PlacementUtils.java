package com.pelderix.ads;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlacementUtils {

    /**
     * The parameter is an instance, not a class. Returns the value of the first declared field
     * whose type name contains typeName, or null if there is none.
     */
    private static Object findFieldOfType(Object clazz, String typeName) throws Exception {
        Object result = null;
        Field[] fields = clazz.getClass().getDeclaredFields();
        int fieldCount = fields.length;
        int index = 0;
        while (index < fieldCount) {
            Field field = fields[index];
            field.setAccessible(true);
            if (!field.getType().toString().contains(typeName)) {
                index++;
            } else {
                result = field.get(clazz);
                break;
            }
        }
        return result;
    }

    /**
     * Returns "" rather than null when any step fails or the pattern does not match.
     */
    public static String getTopJoyPackageName(Object tjRewardedAdsManager) {
        String result = "";
        try {
            Object intermediate = findFieldOfType(tjRewardedAdsManager, "com.tapjoy.TJCorePlacement");
            if (intermediate != null) {
                Object placementData = findFieldOfType(intermediate, "com.tapjoy.TJPlacementData");
                if (placementData != null) {
                    Field urlField = placementData.getClass().getDeclaredField("f");
                    urlField.setAccessible(true);
                    String urlValue = (String) urlField.get(placementData);
                    if (urlValue != null) {
                        Pattern pattern = Pattern.compile("market://search[?]q=(.*?)[\"]");
                        Matcher matcher = pattern.matcher(urlValue);
                        if (matcher.find()) {
                            result = matcher.group(1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logError("getTopJoyPackageName error", e);
        }
        return result;
    }
}
