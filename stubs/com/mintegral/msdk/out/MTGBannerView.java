package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for Mintegral's banner view, which no registry serves here: a plain empty FrameLayout.
 * Ad networks are not rebuilt: a load reports "no fill" through the listener on the main thread,
 * as the SDK calls back, and nothing is shown.
 */
public class MTGBannerView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BannerSize bannerSize;
    private String unitId;
    private boolean allowShowCloseBtn = true;
    private int refreshTime;
    private BannerAdListener bannerAdListener;
    private boolean released;

    public MTGBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize bannerSize, String unitId) {
        this.bannerSize = bannerSize;
        this.unitId = unitId;
    }

    public void setAllowShowCloseBtn(boolean allow) {
        this.allowShowCloseBtn = allow;
    }

    /**
     * Only kept: this stub never reloads, while the Mintegral SDK reloads the banner every this
     * many seconds.
     */
    public void setRefreshTime(int seconds) {
        this.refreshTime = seconds;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.bannerAdListener = listener;
    }

    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && bannerAdListener != null) {
                    bannerAdListener.onLoadFailed("no fill");
                }
            }
        });
    }

    public void release() {
        released = true;
        bannerAdListener = null;
        removeAllViews();
    }
}
