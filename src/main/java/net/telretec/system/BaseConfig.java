/*
 * Holds process-wide static settings filled by initBaseConfig: the distribution channel read from
 * an APK entry name, a persisted device id and a device flag. It also builds a web user-agent
 * string from package and Build data, and makes random strings and process-unique ids from a
 * random prefix plus a counter. Other code reads the public static fields directly, so
 * initBaseConfig must run before they are used.
 */
package net.telretec.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BaseConfig {

    public static String deviceId;
    private static final String TAG_DEVICEID = "tag_deviceId";
    public static String channel;
    public static boolean isProblemDevice;
    public static boolean tabMode;

    private static Random randGen = new Random();
    private static char[] numbersAndLetters = "0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"
            .toCharArray();

    /**
     * Fixed once at class load, so every id from nextId shares it, e.g. "a1B2c3D-0", "a1B2c3D-1".
     */
    private static String prefix = randomString(7) + "-";
    private static long id = 0L;

    public static final void initBaseConfig(Context context) {
		channel = getChannel(context, "META-INF/CERT");
        Log.i("woqu","init"+channel);
        // Falls back to "1" when no channel is found, including when the value is the literal
        // string "null".
        if (TextUtils.isEmpty(channel) || channel.equals("null")) {
            channel = "1";
        }
        deviceId = getDeviceId(context);
        // Set when Build.DEVICE contains "mx2".
        isProblemDevice = Build.DEVICE.contains("mx2");

        tabMode = false;
    }

    /**
     * Reads the channel from the name of the first APK entry starting with the given prefix.
     *
     * @param context
     * @param startsWith
     * @return
     */
    private static String getChannel(Context context, String startsWith) {
        String fileNamePreString = startsWith;
        String temp = "";
        // 获得资源文件内容
        String sourceDir = context.getApplicationInfo().sourceDir;
        // 资源文件目录
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            // Scans the APK entries in zip order and keeps only the first name with the prefix; an
            // IO failure is printed and leaves temp empty.
            for (Enumeration<?> entries = zipfile.entries(); entries
                    .hasMoreElements(); ) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith(fileNamePreString)) {
                    temp = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        String channelString = "1";
        String[] array = temp.split("_");
        Log.i("wu qu test","000000"+temp );
        if (array != null && array.length >= 2) {
            // The channel is everything after the first underscore, so "META-INF/CERT_abc_1"
            // yields "abc_1"; with no underscore, or with temp still empty, "1" is returned.
            channelString = temp.substring(array[0].length() + 1);
        }
        return channelString;
    }

    /**
     * Returns the id stored in the "UUID" preferences when present; otherwise it derives one,
     * stores it and returns it, so later calls and launches get the same value.
     */
    private static String getDeviceId(Context context) {
        SharedPreferences p = context.getSharedPreferences("UUID", Context.MODE_PRIVATE);
        String d = p.getString(TAG_DEVICEID, "");

        if (!TextUtils.isEmpty(d)) {
            return d;
        }
        try {
            TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = null;
            if (mTm != null) {
                imei = mTm.getDeviceId();
            }
            if (!TextUtils.isEmpty(imei)) {
                d = imei.trim();
                p.edit().putString(TAG_DEVICEID, d).apply();
                return d;
            } else {
                // Each Build field adds only its length mod 10, one digit each, after "35", giving
                // a 15-character string.
                String m_szDevIDShort = "35" + (Build.BOARD.length() % 10)
                        + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
                        + (Build.DEVICE.length() % 10)
                        + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
                        + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
                        + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
                        + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
                        + (Build.USER.length() % 10);
                String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                String m_szWLANMAC = null;
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wm != null) {
                    try {
                        m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The pieces are joined, hashed with MD5, written as two hex digits per byte (32
                // characters), uppercased and cut to the first 15 characters.
                String m_szLongID = imei + m_szDevIDShort + m_szAndroidID
                        + m_szWLANMAC;
                // compute md5
                MessageDigest m = MessageDigest.getInstance("MD5");
                m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
                // get md5 bytes
                byte[] p_md5Data = m.digest();
                // create a hex string
                String m_szUniqueID = "";
                for (int i = 0, len = p_md5Data.length; i < len; i++) {
                    int b = (0xFF & p_md5Data[i]);
                    // if it is a single digit, make sure it have 0 in front
                    // (proper padding)
                    if (b <= 0xF)
                        m_szUniqueID += "0";
                    // add number to string
                    m_szUniqueID += Integer.toHexString(b);
                } // hex string to uppercase

                m_szUniqueID = m_szUniqueID.toUpperCase();
                if (m_szUniqueID.length() > 15) {
                    m_szUniqueID = m_szUniqueID.substring(0, 15);
                }
                d = m_szUniqueID.trim();
                p.edit().putString(TAG_DEVICEID, d).apply();
            }
        } catch (Throwable e) {
            // Any Throwable in the derivation falls back to a random UUID, which is persisted as
            // well.
            d = UUID.randomUUID().toString();
            p.edit().putString(TAG_DEVICEID, d).apply();
        }
        return d;
    }

    /**
     * Assembles the agent from the fixed leading token and live values; version name 1.2, code 12,
     * model X, release 9 and locale en_US give "/1.2 Android/12 (X; Android 9; en_US; " followed
     * by the fixed tail.
     */
    public static String getWebUserAgent(Context context) {
        String versionName = getVersionName(context);
        String platform = "Android/";
        String osversion = getVersionCode(context) + " (";

        String model = getModle();
        String lang = "Android " + getOSVersion() + "; ";
        String loc = getSystemLanguage() + "_" + getSystemCountry() + ";";
        String sysN = "Gapps 1";
        String sysV = "23)";

        String ret = "ACMaret/" + versionName + " " + platform + osversion + model + "; " + lang + loc + " " + sysN + "; " + sysV;
        return ret;
    }

    public static String getVersionName(Context context) {
        // Stays empty if the package lookup throws.
        String va = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 16384);
            va = pinfo.versionName;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return va;
    }

    public static int getVersionCode(Context context) {
        // Stays 0 if the package lookup throws.
        int va = 0;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 16384);
            va = pinfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return va;
    }

    // 设备型号
    public static String getModle() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String randomString(int length) {
        // Returns null for a length below 1; otherwise each character is drawn at random from the
        // table above.
        if (length < 1) {
            return null;
        }
        char[] randBuffer = new char[length];
        for (int i = 0; i < randBuffer.length; i++) {
            randBuffer[i] = numbersAndLetters[randGen.nextInt(71)];
        }
        return new String(randBuffer);
    }

    public static String nextId() {
        // The prefix is followed by a counter that starts at 0 and rises by one per call.
        return prefix + Long.toString(id++);
    }
}
