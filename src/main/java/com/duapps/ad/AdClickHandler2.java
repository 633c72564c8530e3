/*
 * Base class for ad clicks that sends the user either to an app resolved for a link or to the
 * store app with a rewritten details link. openUrl resolves a VIEW intent and prefers the ad's own
 * app for download ads, then a package from AdUtils.getBrowserPackages, then the first match. When
 * nothing resolves, download ads go to openInPlayStore instead. openInPlayStore points the link's
 * id at ad.appId and falls back to openUrl when the store cannot start. Both methods share the
 * volatile busy flag, which is set on entry, so a call made while it is set returns at once.
 */
package com.duapps.ad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public abstract class AdClickHandler2 implements Handler.Callback {

    /**
     * In this class busy is cleared only just before one opener hands off to the other, so after
     * an open has completed, later calls do nothing.
     */
    protected volatile boolean busy;

    protected Handler handle;
    Context context;
    private boolean enabled;
    protected String source = "";

    public DuClickCallback callback;

    final static String TAG = "ew";

    /**
     * Case-sensitive prefix check; null or blank input returns false.
     */
    public static boolean isMarketUrl(String url) {
        if (url == null || url.trim().length() == 0) {
            return false;
        }
        return url.startsWith("http://market.android.com")
                || url.startsWith("https://market.android.com")
                || url.startsWith("https://play.google.com")
                || url.startsWith("http://play.google.com")
                || url.startsWith("market://");
    }

    AdClickHandler2(Context ctx) {
        this.context = ctx;
        // A Handler built this way needs the current thread's Looper; without one, handle stays
        // null.
        if (Looper.myLooper() != null) {
            handle = new Handler(this);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets Handler run its own handleMessage.
        return false;
    }

    public final synchronized void disable() {
        enabled = false;
    }

    protected final void notifyFinish() {
        if (null != callback) {
            callback.onFinish();
        }

    }

    protected final void notifyPreClick() {
        if (null != callback) {
            callback.onPreClick();
        }
    }

    public final synchronized void setEnabled(boolean flag) {
        enabled = flag;
    }

    public final synchronized boolean isEnabled() {
        return enabled;
    }


    protected final void handleUrl(DownloadAdInfo ad, String url) {
        openUrl(ad, url);
    }


    /**
     * 用浏览器打开链接
     * @param ad  广告信息
     * @param url 要打开的链接
     */
    protected final void openUrl(DownloadAdInfo ad, String url) {
        if (busy) {
            return;
        }
        busy = true;
        ClickUrlReporter.reportLoadUrlInfo(context, ad, source);
        // A null link is reported and returns with busy still set and disable() not called.
        if (url == null) {
            AdStatsReporter.reportClickEvent(context, "tct", ad);
            return;
        }
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager packageManager = null;
        ResolveInfo defaultInfo = null;
        try {
            packageManager = context.getPackageManager();
            defaultInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        if (defaultInfo != null) {
            new StringBuilder("defaultInfo.activityInfo.packageName : ").append(defaultInfo.activityInfo.packageName);
            String packageName = null;
            List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Activities are checked in query order, and the first one that is either the ad's own
            // app (download ads only) or a package from getBrowserPackages wins. For example, for
            // [other, browserB, ad app] with browserB listed, browserB is chosen.
            outer:
            for (ResolveInfo info : infoList) {
                String actPackageName = info.activityInfo.packageName;
                //优先由广告App自身打开
                if (ad.isDownload() && TextUtils.equals(actPackageName, ad.appId)) {
                    packageName = actPackageName;
                    break;
                }
                //其次选择已知的浏览器
                for (String browser : AdUtils.getBrowserPackages(context)) {
                    new StringBuilder("for loop browser : ").append(browser).append(", actInfo.packageName : ").append(actPackageName);
                    if (browser.equals(actPackageName)) {
                        packageName = browser;
                        break outer;
                    }
                }
            }
            //代表，已知的浏览器没有找到，取用第一个找到的应用
            if (packageName == null) {
                packageName = infoList.get(0).activityInfo.packageName;
            }
            intent.setPackage(packageName);
            context.startActivity(intent);
            final Context context1 = context;
            ClickRecorder.getInstance(context1).recordClick(ad);
            AdStatsReporter.reportClickEvent(context1, "tctb", ad);
        } else {
            // busy is cleared first, or openInPlayStore would return at once; it completes the
            // bare details link with ?id=appId.
            if (ad.isDownload()) {
                busy = false;
                openInPlayStore(ad, "https://play.google.com/store/apps/details");
            } else {
                Log.e("AD_ERROR", "No browser or Google Play installed");
                AdStatsReporter.reportClickEvent(context, "tct", ad);
            }
        }
        // Runs on every path except the null-link return.
        disable();
    }

    /**
     * 跳转Google Play下载广告.
     *
     * @param ad       广告信息
     * @param storeUrl 商店链接
     */
    protected final void openInPlayStore(DownloadAdInfo ad, final String storeUrl) {
        if (busy) {
            return;
        }
        busy = true;
        String appId;
        ClickUrlReporter.reportLoadUrlInfo(context, ad, source);
        Uri uri = Uri.parse(storeUrl);
        try {
            appId = ad.appId;
            Uri uri1 = Uri.parse(storeUrl);
            String queryA = uri1.getQueryParameter("id");
            int queryB = storeUrl.indexOf("id=");
            // Appends only when there is no id parameter and "id=" is absent or at index 0. For
            // example, ".../details" becomes ".../details?id=com.a", and ".../details?hl=en"
            // becomes ".../details?hl=en&id=com.a".
            if (TextUtils.isEmpty(queryA) && queryB <= 0) {
                StringBuilder sb = new StringBuilder(storeUrl);
                if (uri1.getQueryParameterNames().size() <= 0) {
                    sb.append("?id=");
                    sb.append(appId);
                } else {
                    if (storeUrl.endsWith("?")) {
                        sb.append("id=");
                    } else {
                        if (storeUrl.endsWith("&")) {
                            sb.append("id=");
                        } else {
                            sb.append("&");
                            sb.append("id=");
                        }
                    }
                    sb.append(appId);
                }
                uri1 = Uri.parse(sb.toString());
            } else {
                // Otherwise each "id=" run up to the next "&" is replaced when appId differs, e.g.
                // "?id=old&hl=en" becomes "?id=com.a&hl=en". If appId is set and queryA is null
                // here, the catch keeps the original link.
                if (!TextUtils.isEmpty(appId) && !queryA.equals(appId)) {
                    uri1 = Uri.parse(storeUrl.replaceAll("(id=[^&]*)", "id=" + appId));
                }
            }
            String newUrl = uri1.toString();
            // Play web links get the details path, e.g. ".../store?id=com.a" becomes
            // ".../store/apps/details?id=com.a"; a link with no query becomes the details link for
            // appId.
            if (newUrl.startsWith("http://play.google.com") || newUrl.startsWith("https://play.google.com")) {
                if (newUrl.contains("?")) {
                    String[] spUrl = newUrl.split("\\?");
                    if (!spUrl[0].endsWith("play.google.com/store/apps/details")) {
                        spUrl[0] = "https://play.google.com/store/apps/details";
                        newUrl = spUrl[0] + "?" + spUrl[1];
                    }
                } else {
                    newUrl = "https://play.google.com/store/apps/details?id=" + appId;
                }
            }
            uri = Uri.parse(newUrl);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append(e.getMessage());
            for (StackTraceElement s : e.getStackTrace()) {
                sb.append(",").append(s);
            }
            AdStatsReporter.reportPlayUrlError(this.context, ad, sb.toString());
        }
        ClickUrlReporter.reportGpUrlInfo(this.context, ad, storeUrl, uri.toString());
        Intent market = new Intent("android.intent.action.VIEW", uri);
        market.setFlags(268435456);
        // The intent is limited to the store package, so startActivity throws when that app is
        // absent.
        market.setPackage("com.android.vending");
        try {
            context.startActivity(market);
            final Context context1 = context;
            ClickRecorder.getInstance(context1).recordClick(ad);
            AdStatsReporter.reportClickEvent(context1, "tctp", ad);
        } catch (Exception e) {
            busy = false;
            openUrl(ad, storeUrl);
        }
    }

}
