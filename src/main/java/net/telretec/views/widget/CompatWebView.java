/*
 * A WebView whose constructors all pass their context through makeCompatContext before reaching
 * the platform WebView, so it can be used like a plain WebView.
 */
package net.telretec.views.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CompatWebView extends WebView {

    public CompatWebView(Context context) {
        super(makeCompatContext(context));
    }

    public CompatWebView(Context context, AttributeSet attrs) {
        super(makeCompatContext(context), attrs);
    }

    public CompatWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(makeCompatContext(context), attrs, defStyleAttr);
    }

    public CompatWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(makeCompatContext(context), attrs, defStyleAttr, defStyleRes);
    }

    public CompatWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(makeCompatContext(context), attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * Only SDK 21 and 22 are affected, and any other version gets the caller's context unchanged.
     * createConfigurationContext returns a new Context whose resources use the given
     * configuration.
     */
    private static Context makeCompatContext(Context context) {
        // On API 21 and 22 the WebView gets a context with a fresh default configuration.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            return context.createConfigurationContext(new Configuration());
        } else {
            return context;
        }
    }

}
