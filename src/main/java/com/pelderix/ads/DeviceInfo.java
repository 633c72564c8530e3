/*
 * Gathers a one-time snapshot of device, display, OS, network, locale and advertising identifiers
 * into a static string map, and builds three static header maps whose User-Agent is the sanitized
 * WebView agent. The first getInstance call runs the constructor that fills them all; later reads
 * go through getParam and getOctetStreamHeaders. The constructor must store the raw ABI properties
 * before deriving vm_isa, because getCpuArch reads them back from the map. The class also holds
 * general weighted random selection helpers that use none of this state.
 */
package com.pelderix.ads;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceInfo {
    private static DeviceInfo instance;
    /**
     * Shared by all callers and filled only once, in the constructor; values can be null when a
     * system property lookup fails or no architecture matches.
     */
    private static Map<String, String> params = new HashMap<>();
    /**
     * Maps ABI names reported by the system to short architecture names; unlisted ABIs map to
     * nothing, which getCpuArch treats as no match.
     */
    private static final Map<String, String> abiToArch = new HashMap<>();
    private static Map<String, String> octetHeaders = new HashMap<>();
    private static Map<String, String> jsonHeaders = new HashMap<>();
    private static Map<String, String> formHeaders = new HashMap<>();

    static {
        abiToArch.put("armeabi", "arm");
        abiToArch.put("armeabi-v7a", "arm");
        abiToArch.put("mips", "mips");
        abiToArch.put("mips64", "mips64");
        abiToArch.put("x86", "x86");
        abiToArch.put("x86_64", "x86_64");
        abiToArch.put("arm64-v8a", "arm64");
    }

    private DeviceInfo() {
    }

    private DeviceInfo(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        params.put("brand", Build.BRAND);
        params.put("device", Build.DEVICE);
        params.put("model", Build.MODEL);
        params.put("product", Build.PRODUCT);
        params.put("device_manufacturer", Build.MANUFACTURER);
        // All size-derived values use the low four bits of screenLayout, Android's screen size
        // mask, where 1 to 4 mean small, normal, large and xlarge.
        params.put("device_type", getDeviceType(screenLayout));
        params.put("display_width", Integer.toString(displayMetrics.widthPixels));
        params.put("display_height", Integer.toString(displayMetrics.heightPixels));
        params.put("screen_density", getDensityBucket(displayMetrics));
        params.put("screen_size", getScreenSize(screenLayout));
        params.put("sdk", Integer.toString(Build.VERSION.SDK_INT));
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("os_build", Build.ID);
        params.put("hardware_name", Build.DISPLAY);
        if (telephonyManager != null) {
            params.put("carrier", telephonyManager.getNetworkOperatorName());
            params.put("operator", telephonyManager.getSimOperatorName());
        }
        params.put("lang", Locale.getDefault().getDisplayLanguage());
        params.put("lang_code", Locale.getDefault().getLanguage());
        params.put("imei", getImei(context));
        params.put("aid", "");
        // gaid is stored only when an advertising ID result is returned, so getParam("gaid") can
        // return null.
        AdIdProvider.AdIdInfo adIdInfo = AdIdProvider.getAdIdInfo(context);
        if (adIdInfo != null) {
            params.put("gaid", adIdInfo.getId());
        }
        params.put("ro.build.display.id", getSystemProperty("ro.build.display.id"));
        params.put("os.arch", getSystemProperty("os.arch"));
        params.put("ro.product.cpu.abi", getSystemProperty("ro.product.cpu.abi"));
        params.put("ro.product.cpu.abi2", getSystemProperty("ro.product.cpu.abi2"));
        // Must stay after the two ABI entries above, since getCpuArch looks them up through
        // getParam.
        params.put("vm_isa", getCpuArch());
        params.put("country_code", "");
        params.put("package_name", getPackageName(context));
        params.put("carrier_info", "");
        params.put("sdk_version", "4.8.1");
        params.put("ua", getUserAgent(context));
        params.put("con_type", getConnectionType(context));
        // Stores the raw size bits, for example 3 for a large screen, while screen_size holds the
        // same number as a string only when it is 1 to 4.
        params.put("size", String.valueOf(context.getResources().getConfiguration().screenLayout & 15));
        params.put("xdp", String.valueOf(displayMetrics.xdpi));
        params.put("ydp", String.valueOf(displayMetrics.ydpi));
        params.put("d_dpi", String.valueOf(displayMetrics.densityDpi));
        octetHeaders.put("User-Agent", getUserAgent(context));
        octetHeaders.put("Content-Type", "application/octet-stream");
        octetHeaders.put("Connection", "close");
        jsonHeaders.put("User-Agent", getUserAgent(context));
        jsonHeaders.put("Content-Type", "application/json");
        jsonHeaders.put("Connection", "close");
        formHeaders.put("User-Agent", getUserAgent(context));
        formHeaders.put("Content-Type", "application/x-www-form-urlencoded");
        formHeaders.put("Connection", "close");
        try {
            // getApplicationInfo throws when that package is not installed, so the catch below
            // records an empty fb value instead.
            context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            String queryAttributionId = queryAttributionId(context.getContentResolver());
            if (!TextUtils.isEmpty(queryAttributionId)) {
                params.put("fb", queryAttributionId);
            } else {
                params.put("fb", "");
            }
        } catch (Exception e) {
            params.put("fb", "");
        }
        AdLog.log(String.format("first load params : %s", params.toString()));
    }

    /**
     * The first call builds the snapshot from its context; later calls return that instance and
     * ignore their argument.
     */
    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /**
     * Returns the aid column of the first row, or null when the query gives no cursor, no rows or
     * throws; the cursor is closed in finally either way.
     */
    private static String queryAttributionId(ContentResolver contentResolver) {
        Cursor cursor = contentResolver.query(Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider"), new String[]{"aid"}, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndex("aid"));
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    // Unknown density counts as medium; below 140 dpi is low, above 200 dpi is high.
    private String getDensityBucket(DisplayMetrics displayMetrics) {
        int densityDpi = displayMetrics.densityDpi;
        // For example 120 dpi gives "0", 160 gives "1" and 240 gives "2"; exactly 140 and 200 also
        // give "1".
        return densityDpi == 0 ? "1" : densityDpi < 140 ? "0" : densityDpi > 200 ? "2" : "1";
    }

    @SuppressLint({"PrivateApi"})
    private static String getSystemProperty(String key) {
        try {
            // Reads a hidden platform class through reflection; any failure, including the class
            // or method being absent, yields null.
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
        } catch (Throwable e) {
            return null;
        }
    }

    private String getDeviceType(int screenLayout) {
        int layoutSize = screenLayout & 15;
        // Sizes 1 and 2 give "0", sizes 3 and 4 give "1", and anything else, including undefined
        // size 0, also gives "0".
        return (layoutSize == 1 || layoutSize == 2) ? "0" : (layoutSize == 3 || layoutSize == 4) ? "1" : "0";
    }

    public static String getConnectionType(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
            if (activeNetworkInfo != null) {
                // Type 1 is ConnectivityManager.TYPE_WIFI and type 0 is TYPE_MOBILE; every other
                // network type, and no active network, gives "0".
                if (activeNetworkInfo.getType() == 1) {
                    return "2";
                }
                if (activeNetworkInfo.getType() == 0) {
                    return "6";
                }
            }
            return "0";
        }
        return "0";
    }

    private String getCpuArch() {
        String arch = abiToArch.get(getParam("ro.product.cpu.abi"));
        // Falls back to the secondary ABI only when the primary one has no mapping; if neither
        // matches, null is stored.
        return TextUtils.isEmpty(arch) ? abiToArch.get(getParam("ro.product.cpu.abi2")) : arch;
    }

    private String getScreenSize(int screenLayout) {
        int layoutSize = screenLayout & 15;
        // Returns the size bits as a string for 1 through 4, for example 2 becomes "2", and "0"
        // for any other value.
        return layoutSize != 1 ? layoutSize != 2 ? layoutSize != 3 ? layoutSize != 4 ? "0" : "4" : "3" : "2" : "1";
    }

    private String getPackageName(Context context) {
        return context.getPackageName();
    }

    // Empties the map into a list, ordered by repeated weighted random picks.
    public static List<Settings> drainWeighted(Map<Settings, Integer> map) {
        int size = map.size();
        List<Settings> list = new ArrayList<>(size);
        // The count is taken up front, so the loop runs once per original entry while the passed
        // map is emptied in place.
        while (size > 0) {
            Settings settings = pickWeighted(map);
            map.remove(settings);
            list.add(settings);
            size--;
        }
        return list;
    }

    // Picks a key at random, each with a chance proportional to its value.
    public static <T> T pickWeighted(Map<T, Integer> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        // A single entry is returned without summing weights or drawing a random number.
        if (map.size() == 1) {
            return map.keySet().iterator().next();
        }
        int total = 0;
        for (Integer weight : map.values()) {
            total += weight.intValue();
        }
        // The weights must sum to a positive int, since nextInt throws IllegalArgumentException
        // for a bound of zero or less.
        int nextInt = new SecureRandom().nextInt(total);
        int cumulative = 0;
        for (Map.Entry<T, Integer> entry : map.entrySet()) {
            cumulative += entry.getValue().intValue();
            // With weights A=1 and B=3 the total is 4; a draw of 0 returns A and draws 1 to 3
            // return B, giving B three times A's chance.
            if (nextInt < cumulative) {
                return entry.getKey();
            }
        }
        return null;
    }

    private String getUserAgent(Context context) {
        String property;
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                property = WebSettings.getDefaultUserAgent(context);
            } catch (Throwable e) {
                property = System.getProperty("http.agent");
            }
        } else {
            property = System.getProperty("http.agent");
        }
        // Escape control and non-ASCII characters so the value is a valid header.
        StringBuilder sb = new StringBuilder();
        // Before escaping, the agent comes from WebSettings on API 17 and up, falling back to the
        // http.agent system property when that call throws or on older versions.
        int length = property.length();
        for (int i = 0; i < length; i++) {
            char charAt = property.charAt(i);
            if (charAt <= 31 || charAt >= 127) {
                sb.append(String.format("\\u%04x", Integer.valueOf(charAt)));
            } else {
                sb.append(charAt);
            }
        }
        return sb.toString();
    }

    private String getImei(Context context) {
        return "";
    }

    public String getParam(String key) {
        return params.get(key);
    }

    /**
     * The context is unused; every caller receives the same static map filled by the constructor.
     */
    public Map<String, String> getOctetStreamHeaders(Context context) {
        return octetHeaders;
    }
}
