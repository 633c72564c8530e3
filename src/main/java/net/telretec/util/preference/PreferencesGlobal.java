/*
 * Binds PreferencesAbstract's typed accessors to the preferences file named by
 * WI_FILE_GLOBAL_SETTING, and holds the key strings used with it. The constructor stores the
 * context and opens the file at once, so the inherited accessors have a SharedPreferences to use
 * from construction on. clearKeyStringValue blanks several string keys in one call.
 */
package net.telretec.util.preference;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

/**
 * Reads and writes the net.telretec.global_setting file. Changing any key string below makes values
 * already stored under the old string unreachable.
 */
public class PreferencesGlobal extends PreferencesAbstract {
    public static final String KEY_CONFIG_UPDATE_TIME = "G_config_update_time";

    public static final String KEY_FRIEND_REQUEST_VERSION = "G_friend_request_version";

    public static final String KEY_INVITE_CODE_SHOW = "G_invite_code_show";

    /**
     * Same name as SharedUtil.FILE_DIR, but SharedUtil's methods use the default preferences file.
     * A key written through one class is therefore not read by the other.
     */
    public static final String WI_FILE_GLOBAL_SETTING = "net.telretec.global_setting";

    /**
     * APP_VERSION_CODE
     */
    public static final String KEY_LAST_VERSION = "G_lastVersion";

    /**
     * 自动安装APP为全局设置
     */
    public static final String KEY_AUTO_INSTALL = "KEY_AUTO_INSTALL";

    /**
     * 安装apk后删除安装文件
     */
    public static final String KEY_DELETE_AFTER_INSTALL = "KEY_DELETE_AFTER_INSTALL";

    public static final String KEY_ADD_SHORT_CUT = "KEY_ADD_SHORT_CUT";

    /**
     * 各种互联网联网提示
     */
    public static final String KEY_MOBILE_ALERT = "KEY_MOBILE_ALERT";

    public static final String KEY_NOTIFICATION = "KEY_NOTIFICATION";

    public static final String KEY_USE_AD = "KEY_USE_AD";

    /**
     * 全屏广告
     */
    public static final String KEY_USE_AD_FULL = "SETTING_KEY_USE_AD_FULL";

    /**
     * 全屏广告展示的时间
     */
    public static final String KEY_FULL_AD_SHOW_TIME = "SETTING_KEY_FULL_AD_SHOW_TIME";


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
     * Initializer
     */
    public PreferencesGlobal(ContextWrapper context) {
        cContext = context;
        mSettings = getDefaultSettings();
    }

    private SharedPreferences getDefaultSettings() {
        // MODE_MULTI_PROCESS makes the platform recheck the file for changes made by other
        // processes when it is requested.
        return cContext.getSharedPreferences(WI_FILE_GLOBAL_SETTING, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * Overwrites each given key with an empty string instead of removing it, so a later
     * getStringValue returns that stored value, not its default. With no arguments nothing is
     * written, and each write goes through setStringValue's apply().
     */
    public void clearKeyStringValue(String... str) {
        for (String s : str) {
            setStringValue(s, "");
        }
    }
}
