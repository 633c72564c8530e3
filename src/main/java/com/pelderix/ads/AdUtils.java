package com.pelderix.ads;

import android.content.Context;
import android.text.TextUtils;

import com.vungle.warren.Storage;
import com.vungle.warren.Vungle;
import com.vungle.warren.model.Advertisement;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdUtils {

    /**
     * Maps placement id to package name. This is a plain HashMap with no synchronization, and
     * entries are only ever added.
     */
    private static Map<String, String> packageCache;

    static {
        packageCache = new HashMap<>();
    }

    public static void savePkgName(Context context, String str) {
        try {
            Class<Vungle> cls = Vungle.class;
            // Reads Vungle's private static instance and its storage. Any failure is logged and
            // leaves the cache unchanged.
            Field declaredField = cls.getDeclaredField("_instance");
            declaredField.setAccessible(true);
            Vungle vungle = (Vungle) declaredField.get(null);
            Field storageField = cls.getDeclaredField("storage");
            storageField.setAccessible(true);
            Advertisement findValidAdvertisementForPlacement = ((Storage) storageField.get(vungle)).findValidAdvertisementForPlacement(str);
            if (findValidAdvertisementForPlacement != null) {
                String CTAURL = findValidAdvertisementForPlacement.getCTAURL(false);

                AdLog.log("url:" + CTAURL);
                // Prefers the id query parameter of the CTA URL and falls back to the market id
                // when that gives "". The fallback is cached even if it is null.
                CTAURL = extractAdId(CTAURL);
                if (TextUtils.isEmpty(CTAURL)) {
                    DebugLog.logDebug("pkg empty try to getAdMarketId");
                    CTAURL = findValidAdvertisementForPlacement.getAdMarketId();
                }
                DebugLog.logDebug("pkg:" + CTAURL);
                packageCache.put(str, CTAURL);
            }
        } catch (Throwable th) {
            DebugLog.logError("savePkgName error", th);
        }
    }

    /**
     * Returns null for a placement that was never saved.
     */
    public static String getSavedPkgName(Context context, String str) {
        return packageCache.get(str);
    }

    private static String extractAdId(String url) {
        String adId = "";
        try {
            // Flag 2 is Pattern.CASE_INSENSITIVE, so "x?ID=com.app&y=1" gives "com.app". A null
            // url throws inside the try, and the method returns "".
            Matcher matcher = Pattern.compile("[?&]id=([^&]*)", Pattern.CASE_INSENSITIVE).matcher(url);
            if (matcher.find()) {
                adId = matcher.group(1);
            }
        } catch (Exception e) {
            DebugLog.logError("get pkg error", e);
        }
        return adId;
    }
}
