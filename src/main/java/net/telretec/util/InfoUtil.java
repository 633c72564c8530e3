package net.telretec.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

import net.telretec.AppApplication;
import net.telretec.util.preference.SharedUtil;

public class InfoUtil {
    /**
     * Stored id used when the device has no Android ID.
     */
    private static final String KEY_UNIQUE_DEVICE_ID = "UNIQUE_DEVICE_ID";

    /**
     * Salts of the two writers of the VIP ticket, Auth.verifyVip and AccountPagerFragment.verifyVip.
     */
    private static final String[] TICKET_HASH_SALTS = {"VIP_HASH_SALT_PLACEHOLDER", "VIP_HASH_KEY_PLACEHOLDER"};

    /**
     * Computed once per process and kept.
     */
    private static String uniqueDeviceId;

    /**
     * md5 of the Android ID; a device without one gets a random id kept in the preferences.
     */
    public static String getUniqueDeviceID() {
        if (uniqueDeviceId == null) {
            Context context = AppApplication.getContext();
            String androidId = getAndroidId(context);
            // The random id is created only when none was stored, so it stays the same across
            // launches until the app data is cleared.
            if (TextUtils.isEmpty(androidId)) {
                androidId = SharedUtil.getString(context, KEY_UNIQUE_DEVICE_ID, "");
                if (TextUtils.isEmpty(androidId)) {
                    androidId = UUID.randomUUID().toString();
                    SharedUtil.putString(context, KEY_UNIQUE_DEVICE_ID, androidId);
                }
            }
            // Every path is hashed, so the result has the same md5 form whether it came from the
            // Android ID or the stored id.
            uniqueDeviceId = StringUtil.md5(androidId);
        }
        return uniqueDeviceId;
    }

    /**
     * May be null when the device has no Android ID.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * "" when the phone state permission is missing or the device has no id.
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs the phone state permission; without it the SecurityException below
            // gives "".
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The advertising id kept under SharedUtil.GOOGLE_GAID, "" when none was stored.
     */
    public static String getGoogleADId(Context context) {
        return SharedUtil.getString(context, SharedUtil.GOOGLE_GAID, "");
    }

    /**
     * "WIFI", "2G", "3G", "4G", "MOBILE" for another mobile type, or "NONE" without a connection.
     */
    public static String getNetworkClass(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Any other non-Wi-Fi type, such as ethernet, has subtype 0 and comes out as "MOBILE".
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                // Newer subtypes such as NR fall to the default.
                return "4G";
            default:
                return "MOBILE";
        }
    }

    /**
     * First IPv4 address of the device's own interfaces, not loopback; "" when there is none.
     */
    public static String getIp() {
        try {
            // getNetworkInterfaces may give null when there are none; Collections.list then
            // throws, and the catch below yields "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Interfaces are taken in list order, so with Wi-Fi and mobile both up either
                    // address may come first.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperatorName();
        return operator == null ? "" : operator;
    }

    /**
     * Version code of this app, -1 when it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * md5 of the certificate the app is signed with, sent with the version check; "" when the
     * package has no signature.
     */
    public static String getVersionHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first certificate is hashed; toCharsString is the hex of its encoded bytes.
            return StringUtil.md5(signatures[0].toCharsString());
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A ticket is valid while the server's expiry time (TICKET_TIME, in seconds) lies ahead, the
     * stored hash matches md5(udid + check time + expiry + salt), and the ticket file holds the
     * same hash.
     */
    public static boolean hasTicket(Context context) {
        int expire = SharedUtil.getInt(context, SharedUtil.KEY_TICKET_TIME, 0);
        int checkTime = SharedUtil.getInt(context, SharedUtil.KEY_TICKET_CHECKE, 0);
        String hash = SharedUtil.getString(context, SharedUtil.KEY_TICKET_HASH, "");
        // Cheap checks first, so the file is read only after the stored values pass; a missing
        // hash reads as "" and fails here.
        if (TextUtils.isEmpty(hash) || expire <= TimeUtil.getTimeStamp()) {
            return false;
        }
        boolean hashMatches = false;
        // Either writer's salt may have made the hash, so a match with any of them is enough.
        for (String salt : TICKET_HASH_SALTS) {
            // The numbers are joined as decimals with no separator: checkTime 12 with expire 345
            // gives the same text as 123 with 45.
            if (hash.equals(StringUtil.md5(getUniqueDeviceID() + checkTime + expire + salt))) {
                hashMatches = true;
            }
        }
        if (!hashMatches) {
            return false;
        }
        // A missing file fails the check even when the stored hash matches.
        File ticketFile = new File(Environment.getExternalStorageDirectory().getPath() + "/ACMarket/" + Constant.VIP_KEY_FILE_NAME);
        if (!ticketFile.exists()) {
            return false;
        }
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(ticketFile), "UTF-8");
            // parse throws for text that is not JSON, which the catch turns into false; an empty
            // file gives JsonNull, which isJsonObject rejects.
            JsonElement ticket = new JsonParser().parse(reader);
            if (!ticket.isJsonObject()) {
                return false;
            }
            JsonObject ticketObject = ticket.getAsJsonObject();
            // getAsString throws when "hash" is an object or array, which the catch turns into
            // false.
            return ticketObject.has("hash") && hash.equals(ticketObject.get("hash").getAsString());
        } catch (Exception e) {
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Crop link for a news image: asks the image service for a width x height picture centred on
     * the focal region x1..x2, y1..y2.
     */
    public static String msNewsLinkFormat(double x1, double x2, double y1, double y2, int width, int height, String url) {
        // Math.round rounds halves up: x1 10 and x2 15 give 12.5, so 13.
        long centerX = Math.round((x1 + x2) / 2);
        long centerY = Math.round((y1 + y2) / 2);
        // Uses "&" when the url already carries a query.
        return url + (url.contains("?") ? "&" : "?")
                + "w=" + width + "&h=" + height + "&m=6&x=" + centerX + "&y=" + centerY;
    }

    public static long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // The Long getters need API 18; they avoid the int overflow of block counts on large
        // volumes.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * -1 when no external storage is mounted.
     */
    public static long getTotalExternalMemorySize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    /**
     * -1 when no external storage is mounted.
     */
    public static long getAvailableExternalMemorySize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * Two decimals in the largest unit that keeps the value at 1 or more: 1536 gives "1.50KB",
     * 500 gives "500B".
     */
    public static String formatSize(long size) {
        // Negative sizes also take this branch: -5 gives "-5B".
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // The unit cap keeps very large sizes in TB: 2^50 bytes gives "1024.00TB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the dot as the decimal mark whatever the device language.
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
