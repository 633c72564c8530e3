/*
 * Supplies a URL scheme and a user agent string. The user agent is computed once and cached. On
 * API 17 and up it comes from WebSettings, below that from a throwaway WebView when on the main
 * thread, and otherwise from the http.agent system property.
 */
package com.duapps.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.webkit.WebSettings;
import android.webkit.WebView;

@SuppressWarnings("FieldCanBeLocal")
public class UserAgentProvider {

    private static final String systemUserAgent = System.getProperty("http.agent");

    private static volatile String cachedUserAgent;
		private static boolean useHttps = false;

    public static String getScheme() {
    	// Returns https only when useHttps is set, and it starts false.
    	if (useHttps) {
        	return "https";
        }
        return "http";
    }
    
    @SuppressLint("ObsoleteSdkInt")
    @SuppressWarnings("MagicNumber")
    @NonNull
    public static String getUserAgent(@NonNull Context context) {
        // Double-checked locking: the volatile read skips the lock once a value is cached, and the
        // second read inside the lock keeps two threads from both computing it.
        String userAgent = cachedUserAgent;
        if (userAgent == null) {
            synchronized (UserAgentProvider.class) {
                userAgent = cachedUserAgent;
                if (userAgent == null) {
                    try {
                        if (Build.VERSION.SDK_INT >= 17) {
                            userAgent = WebSettings.getDefaultUserAgent(context);
                        } else if (Looper.myLooper() == Looper.getMainLooper()) {
                            userAgent = (new WebView(context)).getSettings().getUserAgentString();
                        } else {
                            userAgent = systemUserAgent;
                        }
                    } catch (Exception error) {
                        // Any failure falls back to the system property; a null result leaves the
                        // cache empty, so the next call tries again.
                        userAgent = systemUserAgent;
                    }
                    cachedUserAgent = userAgent;
                }
            }
        }
        return userAgent;
    }
}
