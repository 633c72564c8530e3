package net.telretec.util;

import android.content.res.Resources;
import android.os.Environment;

/**
 * Process-wide settings and state, read and written directly by the screens and services. Values
 * loaded from preferences (night mode, download folder, launch count) are copied in at start-up
 * and by the settings screen.
 */
public class Constant {
    /**
     * 夜间模式, mirrors the KEY_NIGHT_MODE preference (default off).
     */
    public static boolean NIGHT_MODE = false;

    /**
     * Colour of the current home page; starts as colorPrimary and follows the page shown.
     */
    public static int CURRENT_THEME_COLOR = 0xFF1E88E5;

    /**
     * Screen size in pixels.
     */
    public static int SCREEN_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;
    /**
     * Read once when the class is first used, so a later rotation leaves both values unchanged
     * unless they are reassigned.
     */
    public static int SCREEN_HEIGHT = Resources.getSystem().getDisplayMetrics().heightPixels;

    /**
     * Download folder; the default of the "net.telretec.global_setting" preference.
     */
    public static String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS;

    /**
     * Number of downloads in progress, shown as the download badge.
     */
    public static int DOWNLOADING_COUNT = 0;

    /**
     * Link of a topic to open on the first launch; cleared once it is handled.
     */
    public static String TOPIC_ID = "";

    /**
     * Launch count read at start-up; 0 on the first launch.
     */
    public static int LAUNCH_TIME = 0;

    /**
     * User-Agent sent with the app's own requests and downloads.
     */
    public static String userAgent = "Android,net.telretec";

    /**
     * Channel name sent with the version check.
     */
    public static String channel = "";

    /**
     * VIP ticket: set after the server confirmed it, stored in this file on external storage.
     */
    public static boolean HAS_TICKET = false;
    /**
     * InfoUtil.hasTicket looks for this name in a fixed folder on external storage; the leading
     * dot hides it from listings that skip dot files.
     */
    public static String VIP_KEY_FILE_NAME = ".ticket";

    /**
     * Home shell: true for the classical tab home, false for the newer one with the side menu.
     */
    public static boolean HOME_CLASSICAL_UI = true;

    /**
     * Live channel: the SDK switch of the build, the runtime switch and whether it is on screen.
     */
    public static boolean BIGOLIVE_SDK_ENABLE = true;
    /**
     * Starts off even in a build where the SDK switch is on, until it is turned on at runtime.
     */
    public static boolean BIGOLIVE_ENABLE = false;
    public static boolean FOCUS_ON_BIGO_LIVE = false;

    /**
     * Adult content check passed in this process.
     */
    public static boolean ADULT = false;

    /**
     * Device has root, so silent installs can be tried.
     */
    public static boolean HAS_ROOT = false;

    /**
     * Offer the torrent link of an app.
     */
    public static boolean USE_TORRENT = false;

    /**
     * Show the watch-ad dialog before an install.
     */
    public static boolean SHOW_AD_ON_INSTALL = true;

    /**
     * Page sizes; LIST_PAGE_LIMIT is replaced by the server's page divider.
     */
    public static int LIST_PAGE_LIMIT = 20;
    public static int NEWS_PAGE_LIMIT = 20;

    /**
     * One day in seconds.
     */
    public static int ONE_DAY_PERIOD = 24 * 60 * 60;
}
