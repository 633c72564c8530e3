package net.telretec.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import net.telretec.views.view_parts.AdWebViewInApp_mode;

/**
 * Loads an app's ad link in a web view that is never shown, as the old UIMananger did. One view is
 * kept per app; loading the same app again replaces its view.
 */
public class AdLoader {
    private static AdLoader ourInstance = new AdLoader();

    private final Map<String, AdWebViewInApp_mode> mLoaders = new HashMap<>();

    public static AdLoader getInstance() {
        return ourInstance;
    }

    private AdLoader() {
    }

    /**
     * Must run on the main thread. A null activity loads nothing.
     */
    public void loadUrl(Activity activity, String appid, String adUrl) {
        if (activity == null) {
            return;
        }
        AdWebViewInApp_mode old = mLoaders.remove(appid);
        if (old != null) {
            old.destroyInstance();
        }
        AdWebViewInApp_mode loader = new AdWebViewInApp_mode(activity);
        mLoaders.put(appid, loader);
        loader.setUrl(adUrl);
    }
}
