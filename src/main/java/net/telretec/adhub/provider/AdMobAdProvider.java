package net.telretec.adhub.provider;

import com.google.android.gms.ads.AdRequest;

/**
 * Google AdMob 广告提供者。
 */

public final class AdMobAdProvider extends DefaultAdProvider {

    public static final String UNIT_ID_BANNER = "YOUR_ADMOB_BANNER_UNIT_ID";

    /**
     * A plain request with no targeting; every AdMob load builds its own.
     */
    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }
}
