/*
 * Builds links and image requests: a deep link into the Facebook app chosen by its installed
 * version, GlideUrl objects with optional request headers, a YouTube video id and its thumbnail
 * url, and an ACTION_VIEW intent that opens any url.
 */
package net.telretec.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import net.telretec.web_service.ServerSetting;

public class UrlUtil {
    public static String getFacebookPageURL(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // The versionCode of the installed package picks the link form; when the package is
            // not installed the result is an empty string.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                return "fb://facewebmodal/f?href=" + "https://www.facebook.com/examplestore";
            } else {
                return "fb://page/" + "examplestore";
            }
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Build a GlideUrl; directapk urls get the User-Agent header
     */
    public static GlideUrl getGlideUrl(String url){
        if (!TextUtils.isEmpty(url)){
            // Only urls containing "directapk" carry the User-Agent header from
            // Constant.userAgent, and other urls get no extra headers.
            if (url.contains("directapk")) {
                return new GlideUrl(url, new LazyHeaders.Builder()
                        .addHeader("User-Agent", Constant.userAgent)
                        .build());
            } else {
                return new GlideUrl(url, new LazyHeaders.Builder()
                        .build());
            }
        }else{
            // A null or empty url yields a GlideUrl for the text "null" instead.
            return new GlideUrl("null", new LazyHeaders.Builder()
                    .build());
        }
    }

    public static String getYoutubeId(String youtubeUrl){
        // The url must contain "v=", or index 1 throws ArrayIndexOutOfBoundsException. The id is
        // the text after the first "v=", up to any "&" or second "v=".
        String[] parts = youtubeUrl.split("v=");
        String videoId = parts[1];
        int ampIndex = videoId.indexOf('&');
        if (ampIndex != -1) {
            videoId = videoId.substring(0, ampIndex);
        }
        return videoId;
    }

    /**
     * @param videoId videoId
     * @return the hqdefault thumbnail url of the video
     */
    public static String getYoutubeThumbnail(String videoId) {
        // The hqdefault thumbnail url for the id is passed through ServerSetting.rebase before it
        // is returned.
        return ServerSetting.rebase("http://img.youtube.com/vi/" + videoId + "/hqdefault.jpg");
    }

    public static void openUrl(String url, Activity context) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // When no app can handle the url, startActivity throws ActivityNotFoundException.
        context.startActivity(i);
    }

}
