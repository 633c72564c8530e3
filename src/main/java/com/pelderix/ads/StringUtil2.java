package com.pelderix.ads;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class StringUtil2 {

    /**
     * Returns the current value of every declared field whose type name contains this text, in
     * declaration order, with null values included. Longer type names that start with the same
     * text also match. Superclass fields are not scanned.
     */
    private static ArrayList<Object> collectChartboostFields(Object object) throws Exception {
        ArrayList<Object> result = new ArrayList<>();
        Field[] declaredFields = object.getClass().getDeclaredFields();
        int length = declaredFields.length;
        int i = 0;
        while (i < length) {
            Field declaredField = declaredFields[i];
            declaredField.setAccessible(true);
            if (declaredField.getType().toString().contains("com.chartboost.sdk.impl.e")) {
                result.add(declaredField.get(object));
            }
            i++;
        }
        return result;
    }

    /**
     * Follows a chain of reflected fields down to a URL stored for packageName. Returns null when
     * any link is null, no rule below matches, or anything throws.
     */
    public static String extractReferrer(String packageName) {
        try {
            Iterator<Object> it = collectChartboostFields(com.chartboost.sdk.h.a()).iterator();
            while (it.hasNext()) {
                Object next = it.next();
                Field declaredField = next.getClass().getDeclaredField("h");
                declaredField.setAccessible(true);
                Object obj = declaredField.get(next);
                if (obj != null) {
                    HashMap map = (HashMap) obj;
                    if (map.containsKey(packageName)) {
                        Object obj2 = map.get(packageName);
                        if (obj2 != null) {
                            declaredField = obj2.getClass().getDeclaredField("d");
                            declaredField.setAccessible(true);
                            obj = declaredField.get(obj2);
                            if (obj != null) {
                                // the "j" field holds the stored url string
                                declaredField = obj.getClass().getDeclaredField("j");
                                declaredField.setAccessible(true);
                                obj = declaredField.get(obj);
                                if (obj != null) {
                                    String url = (String) obj;
                                    if (url.contains("referrer")) {
                                        return url.substring(url.indexOf("=") + 1, url.indexOf("&referrer"));
                                    }
                                    if (url.contains("=")) {
                                        // Otherwise takes the text after the last "=", so
                                        // "a=1&b=2" gives "2".
                                        return url.substring(url.lastIndexOf("=") + 1, url.length());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Throwable is caught, so missing fields and failed casts also end in null.
            AdLog.log("getPackageName error", e);
        }
        return null;
    }
}
