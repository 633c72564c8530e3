/*
 * Holds string constants for event keys and ad positions, plus static helpers that each assemble a
 * String-to-String parameter map for one ad, banner, download or install event.
 */
package net.telretec.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.telretec.model.DownloadApk;

public class FlurryUtil {

    public static final String KEY_AD_CLICK = "KEY_AD_CLICK";
    public static final String KEY_CLICK_BANNER = "KEY_CLICK_BANNER";
    public static final String KEY_DOWNLOAD_CLICK = "KEY_DOWNLOAD_CLICK";
    /**
     * Its value ends in a lowercase l, unlike the constant's name, so compare through the constant
     * rather than retyped text.
     */
    public static final String KEY_DOWNLOAD_FAIL = "KEY_DOWNLOAD_FAIl";
    public static final String KEY_DOWNLOAD_FINISHED = "KEY_DOWNLOAD_FINISHED";
    public static final String KEY_INSTALL_APP = "KEY_INSTALL_APP";
    public static final String KEY_SHOW_FULLSCREEN = "KEY_SHOW_FULLSCREEN";


    //位置
    public static final String POSITION_AD_HOME_ITEM = "POSITION_AD_HOME_ITEM";
    public static final String POSITION_AD_LIST_ITEM = "POSITION_AD_LIST_ITEM";
    public static final String POSITION_AD_DETAIL = "POSITION_AD_DETAIL";


    //广告点出
    public static void clickAd(String id, String positon) {
        // Keys here are upper-case "POSITION" and "ID", while the install and download-finished
        // helpers use lower-case "id".
        Map<String, String> articleParams = new HashMap<>();
        articleParams.put("POSITION", positon);
        articleParams.put("ID", id);
    }


    //广告点出
    public static void clickBanner(String id, String link) {
        Map<String, String> articleParams = new HashMap<>();
        articleParams.put("ID", id);
        articleParams.put("LINK", link);
    }

    //软件下载点击
    public static void downloadApk(String id, boolean isAd) {
        // A map is built only for ad downloads; a non-ad download does nothing.
        if (isAd) {
            Map<String, String> map = new HashMap<>();
            map.put("ID", id);
        }
    }

    //软件下载失败
    public static void downloadFail(String id, String url) {
        Map<String, String> articleParams = new HashMap<>();
        // Only the url is stored, under "host"; the id argument is not put in the map.
        articleParams.put("host", url);
    }

    //软件安装点击
    public static void installApk(DownloadApk apk) {
        // Runs only for apps whose ad_url is null or empty; a null apk or null appInfo is ignored,
        // and downloadFinished uses the same condition.
        if (apk != null && apk.appInfo != null &&TextUtils.isEmpty(apk.appInfo.ad_url)) {
            Map<String, String> articleParams = new HashMap<>();
            articleParams.put("id", apk.packageId);
        }
    }

    //软件下载完成
    public static void downloadFinished(DownloadApk apk) {
        if (apk != null && apk.appInfo != null && TextUtils.isEmpty(apk.appInfo.ad_url)) {
            Map<String, String> articleParams = new HashMap<>();
            articleParams.put("id", apk.packageId);
        }
    }

}
