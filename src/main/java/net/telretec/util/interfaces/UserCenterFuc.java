/*
 * Names int codes for entries of a user-center menu. Through @IntDef with SOURCE retention, lint
 * limits annotated ints to the listed constants. The annotation is dropped after compilation, so
 * nothing is checked at run time.
 */
package net.telretec.util.interfaces;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Proguard.KeepNotProguard
@IntDef({
        UserCenterFuc.NET_ALERT,
        UserCenterFuc.AUTO_INSTALL,
        UserCenterFuc.AUTO_INSTALL_SILENT,
        UserCenterFuc.DOWNLOAD_DIR,
        UserCenterFuc.CACHE_CLEAR,
        UserCenterFuc.NOTICE,
        UserCenterFuc.IGNORED_APPS,
        UserCenterFuc.NIGHT_MODE,
        UserCenterFuc.SYSTEM_CLEANSER,
        UserCenterFuc.VIRUS_SCANNER,
        UserCenterFuc.WEB_URL,
        UserCenterFuc.MINI_GAMES,
        UserCenterFuc.BATTERY_DOCTOR,
        UserCenterFuc.FEEDBACK,
        UserCenterFuc.APP_SETTING,
        UserCenterFuc.VERSION_INFO,
        UserCenterFuc.TRANSLATE,
        UserCenterFuc.SHARE_APP,
        UserCenterFuc.DEBUG_MODEL,
        UserCenterFuc.MY_COUPON,
        UserCenterFuc.VIP,
})
@Retention(RetentionPolicy.SOURCE)

public @interface UserCenterFuc {

    // Values are not declared in numeric order. SELECT_LANGUAGE, OFFICIAL_WEBSITE, REQUEST_MOD and
    // WISH_LIST are not in the @IntDef list, so lint flags them where a @UserCenterFuc value is
    // expected.
    public static final int NET_ALERT = 100;
    public static final int AUTO_INSTALL = 101;
    public static final int AUTO_INSTALL_SILENT = 108;
    public static final int DOWNLOAD_DIR = 102;
    public static final int CACHE_CLEAR = 103;
    public static final int NOTICE = 104;
    public static final int IGNORED_APPS = 105;
    public static final int SELECT_LANGUAGE = 106;
    public static final int NIGHT_MODE = 107;
    public static final int SYSTEM_CLEANSER = 11;
    public static final int VIRUS_SCANNER = 12;
    public static final int WEB_URL = 13;
    public static final int MINI_GAMES = 14;
    public static final int BATTERY_DOCTOR = 15;
    public static final int OFFICIAL_WEBSITE = 15;
    public static final int FEEDBACK = 16;
    public static final int APP_SETTING = 17;
    public static final int VERSION_INFO = 20;
    public static final int REQUEST_MOD = 21;
    public static final int DEBUG_MODEL = 22;
    public static final int MY_COUPON = 23;
    public static final int VIP = 24;

    // SHARE_APP and TRANSLATE fill 18 and 19, between APP_SETTING at 17 and VERSION_INFO at 20.
    // Values are compared as ints, so their position in the file does not matter.
    public static final int SHARE_APP = 18;
    public static final int TRANSLATE = 19;
    public static final int WISH_LIST = 10;
}
