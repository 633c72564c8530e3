/*
 * Holds key strings and static helpers that read and write the app's default SharedPreferences,
 * the one PreferenceManager.getDefaultSharedPreferences returns for the given context. Each helper
 * fetches that object anew. Writers use apply(), so values are visible in memory at once and reach
 * disk in the background. getLaunchTime keeps a capped launch counter, and putSharedPreferences
 * stores a value according to its boxed runtime type.
 */
package net.telretec.util.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedUtil {
    public static final String KEY_CONFIG_UPDATE_TIME = "G_config_update_time";

    public static final String KEY_FRIEND_REQUEST_VERSION = "G_friend_request_version";

    public static final String KEY_INVITE_CODE_SHOW = "G_invite_code_show";

    /**
     * Not passed to any method in this class. The helpers below all use the default preferences
     * file, not a file with this name.
     */
    public static final String FILE_DIR = "net.telretec.global_setting";

    /**
     * APP_VERSION_CODE
     */
    public static final String KEY_LAST_VERSION = "G_lastVersion";

    /**
     * 自动安装APP为全局设置
     */
    public static final String KEY_AUTO_INSTALL = "KEY_AUTO_INSTALL";

    /**
     * 夜间模式
     */
    public static final String KEY_NIGHT_MODE = "KEY_NIGHT_MODE";

    public static final String KEY_AUTO_INSTALL_SILENT = "KEY_AUTO_INSTALL_SILENT";

    /**
     * 安装apk后删除安装文件
     */
    public static final String KEY_DELETE_AFTER_INSTALL = "KEY_DELETE_AFTER_INSTALL";

    public static final String KEY_ADD_SHORT_CUT = "KEY_ADD_SHORT_CUT";

    /**
     * 各种互联网联网提示
     */
    public static final String KEY_MOBILE_ALERT = "KEY_MOBILE_ALERT";

    /**
     * 更新日志
     */
    public static final String KEY_UPDATE_LOG = "KEY_UPDATE_LOG";

    public static final String KEY_NOTIFICATION = "KEY_NOTIFICATION";

    /**
     * 列表広告
     */
    public static final String KEY_LIST_LINK_AD = "KEY_LIST_LINK_AD";

    /**
     * 登陆页面显示地区名称设置
     */
    public static final String KEY_IS_LOGIN_COUNTRY_CODE = "KEY_IS_LOGIN_COUNTRY_CODE";

    /**
     * 显示广告各种弹窗
     */
    public static final String KEY_SHOW_AD_ALERT = "KEY_SHOW_AD_ALERT";

    /**
     * 登陆页面显示地区名称
     */
    public static final String KEY_LOGIN_COUNTRY_CODE = "KEY_LOGIN_COUNTRY_CODE";

    /**
     * 获取验证码的时间
     */
    public static final String KEY_VERIFY_CODE_TIME = "KEY_VERIFY_CODE_TIME";

    /**
     * 用户抽奖缓存时间
     */
    public static final String KEY_TICKET_TIME = "TICKET_TIME";

    /**
     * 用户Hash
     */
    public static final String KEY_TICKET_HASH = "TICKET_TIME_HASH";

    public static final String KEY_TICKET_CHECKE = "TICKET_CHECK_TIME";


    public static final String IF_FIRST_LAUNCH = "IF_FIRST_LAUNCH";

    public static final String IF_NEED_INIT = "IF_NEED_INIT";

    //首次启动时间
    public static final String FIRST_LAUNCH_TIME = "FIRST_LAUNCH_TIME";

    //启动广告最近一次的版本号
    public static final String LAUNCH_AD_VERSION = "LAUNCH_AD_VERSION";

    //启动广告最后看了的时间
    public static final String LAUNCH_AD_LAST_WATCH = "LAUNCH_AD_LAST_WATCH";

    //app启动次数
    public static final String LAUNCH_TIME = "net.telretec.launchtime";

    //下载错误后第一次提醒时间
    public static final String DOWNLOAD_ERROR_FIRST_TIME = "net.telretec.downlaod.error.firsttime";

    public static final String VERSION_CHECK_TIME = "VERSION_CHECK_TIME";

    //谷歌广告Id
    public static final String GOOGLE_GAID = "GOOGLE_GAID";

    public static final String LANGUAGE_CUSTOMIZED = "net.telretec.customized.language";

    //用户菜单栏更新时间
    public static final String MENU_UPDATE_TIME = "MENU_UPDATE_TIME";

    /*****************************第三方广告********************************/
    public static final String SETTING_KEY_USE_MULTI_AD = "SETTING_KEY_USE_MULTI_AD";

    public static final String SETTING_KEY_USE_MULTI_AD_NATIVE = "SETTING_KEY_USE_MULTI_AD_NATIVE";

    public static final String SETTING_KEY_USE_MULTI_AD_FULL =  "SETTING_KEY_USE_MULTI_AD_FULL";

    public static final String SETTING_KEY_DEBUG_MODEL = "SETTING_KEY_DEBUG_MODEL";

    //全屏广告展示的时间
    public static final String SETTING_KEY_FULL_AD_SHOW_TIME = "SETTING_KEY_FULL_AD_SHOW_TIME";

    //用户菜单列表JSON
    public static final String DATA_MENU_LIST_JSON = "USER_MENU_LIST_JSON";

    /**
     * Reads the counter and, when isAdd is true and the stored value is below 20, writes that
     * value plus one. It returns the value read before any increment. With 5 stored and isAdd
     * true, 6 is saved and 5 is returned. Once 20 is stored it stays 20, and every call returns
     * 20.
     */
    public static int getLaunchTime(Context context, boolean isAdd) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        int launchTime = mSettings.getInt(LAUNCH_TIME, 0);
        // Max为20，启动超过20次
        if (launchTime < 20) {
            if (isAdd) {
                SharedPreferences.Editor editor = mSettings.edit();
                editor.putInt(LAUNCH_TIME, launchTime + 1);
                // apply() updates memory at once, so an immediate second call reads the
                // incremented value.
                editor.apply();
            }
        }
        return launchTime;
    }

    public static void putSharedPreferences(Context context, String key, Object object) {
        // The branch is chosen by the runtime class's simple name, so the object must be a boxed
        // Integer, Boolean, String, Float or Long. A null object throws NullPointerException here.
        String type = object.getClass().getSimpleName();
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("String".equals(type)) {
            editor.putString(key, (String) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }
        // Any other type, such as a Double, matches no branch, so apply() commits an empty edit
        // and nothing is stored.
        editor.apply();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(Context context, String key) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns -1 when the key is absent, so a stored -1 and a missing key look the same. Use
        // the three-argument overload for another fallback.
        return mSettings.getInt(key, -1);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mSettings.getInt(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean DefaultValue) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mSettings.getBoolean(key, DefaultValue);
    }

    /**
     * Read back with getString from the same default file. A null value removes the key, following
     * the platform editor's rule for putString.
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getString(Context context, String key, String DefaultValue) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mSettings.getString(key, DefaultValue);
    }

    public static void putLong(Context context, String key, long l) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putLong(key, l);
        editor.apply();
    }

    public static long getLong(Context context, String key) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when the key is absent, so a missing timestamp and a stored 0 look the same.
        return mSettings.getLong(key, 0);
    }

    public static void putBoolean(Context context, String key, boolean DefaultValue) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(key, DefaultValue);
        editor.apply();
    }
}
