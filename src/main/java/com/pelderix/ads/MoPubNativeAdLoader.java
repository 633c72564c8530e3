/*
 * Loads one MoPub static native ad and reports the outcome to the AdapterManager given to the
 * constructor. loadAd builds a renderer around three generated view ids and starts a MoPubNative
 * request on the UI thread. onNativeLoad keeps the ad, fills an AdInfo from its text fields and
 * starts the icon download. It then hands the main image download to MainImageCallback, which
 * reports the ad as loaded or failed. The icon result only sets iconBytes and is never reported.
 * createNativeView and release destroy the earlier view and the ad.
 */
package com.pelderix.ads;

import android.content.Context;
import android.view.View;

import com.aiming.mdt.sdk.AdtAds;
import com.aiming.mdt.sdk.ad.nativead.INativeViewEvent;
import com.aiming.mdt.sdk.bean.AdInfo;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;

import java.util.concurrent.atomic.AtomicInteger;

public class MoPubNativeAdLoader extends BaseNativeAdapter implements MoPubNative.MoPubNativeNetworkListener {
    private Context context;
    private AdParams params;
    private String adUnitId;
    private int maxWidth = 1200;
    private int maxHeight = 627;
    private NativeAd nativeAd;
    private static final AtomicInteger idCounter = new AtomicInteger(0x1);
    /**
     * Returns the current counter value and advances it with compare-and-set, retrying if another
     * thread moved it first. After 0x00FFFFFF the stored value wraps to 1, so results stay in
     * 1..0x00FFFFFF and are never 0. Only the three static ids below draw from it, so they get 1,
     * 2 and 3.
     */
    private static int nextId() {
        for (; ; ) {
            int result = idCounter.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF)
                newValue = 0x1;
            if (idCounter.compareAndSet(result, newValue))
                return result;
        }
    }


    // 布局 id
    public static final int mainViewId = nextId();
    // 广告标识 id
    public static final int privacyIconId = nextId();
    // 点击位 id
    public static final int callToActionId = nextId();

    /**
     * Package-private so MainImageCallback can write it; getStartTime returns it.
     */
    byte[] mainImageBytes;
    private byte[] iconBytes;


    public MoPubNativeAdLoader(Context context, AdParams params, String adUnitId, AdapterManager manager) {
        super(manager);
        this.context = context;
        this.params = params;
        this.adUnitId = adUnitId;

    }
    @Override
    public String getAdUnit() {
        return "8";
    }

    /**
     * Returns the main image bytes. They are null until the main image download succeeds, and
     * onNativeLoad resets them to null at the start of each new load.
     */
    public byte[] getStartTime() {
        return mainImageBytes;
    }
    /**
     * The icon download reports nothing, so this can still be null when the manager is told the ad
     * loaded.
     */
    public byte[] getIconBytes() {
        return iconBytes;
    }

    @Override
    public INativeViewEvent createNativeView(Context context) {
        // Destroys any earlier view so only the newest binder stays live for this loader.
        if (nativeView != null) {
            nativeView.destroy();
        }
        // Receives the stored ad, which is still null if onNativeLoad has not run.
        nativeView = new MoPubViewBinder(context, this, nativeAd);
        return nativeView;
    }
    @Override
    public void release() {
        if (nativeView != null) {
            nativeView.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            // adInfo is cleared only when an ad was actually loaded.
            adInfo = null;
        }
    }



    @Override
    public void loadAd() {
        // Resets the flag so a cancellation of an earlier load cannot drop this load's result.
        cancelled.set(false);
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewBinder.Builder builder = new ViewBinder.Builder(mainViewId)
                        .privacyInformationIconImageId(privacyIconId)
                        .callToActionId(callToActionId);

                MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(builder.build());

                // 请求广告
                MoPubNative nativeAd = new MoPubNative(context, adUnitId, MoPubNativeAdLoader.this);
                // The renderer is registered before makeRequest so the returned ad has a renderer
                // bound to the three ids.
                nativeAd.registerAdRenderer(adRenderer);
                nativeAd.makeRequest();
            }
        });
    }


    @Override
    public void onNativeLoad(NativeAd nativeAd) {
        // Clears both byte arrays before the cancellation check, so images from an earlier ad
        // never pair with this one.
        mainImageBytes = null;
        iconBytes = null;
        // A cancelled load returns here without calling the manager at all.
        if(cancelled.get()) return;
        try {
            this.nativeAd = nativeAd;

            nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                @Override
                public void onImpression(View view) {

                }

                @Override
                public void onClick(View view) {
                    manager.onAdClicked(MoPubNativeAdLoader.this);
                }
            });

            // If the ad is not a StaticNativeAd, this cast throws and the catch below reports
            // "2004".
            StaticNativeAd staticNativeAd = (StaticNativeAd) nativeAd.getBaseNativeAd();

            // 下载icon
            ImageLoader.getInstance().loadImage(context, staticNativeAd.getIconImageUrl(), new ImageLoader.Callback2() {
                @Override
                public void onError(String error) {
                    iconBytes = null;
                }

                @Override
                public void onSuccess(byte[] data) {
                    iconBytes = data;
                }
            });
            adInfo = new AdInfo();
            adInfo.setDesc(staticNativeAd.getText());
            adInfo.setType(3);
            adInfo.setCallToActionText(staticNativeAd.getCallToAction());
            adInfo.setTitle(staticNativeAd.getTitle());
            // 下载mainImage
            ImageLoader.getInstance().loadImage(context, staticNativeAd.getMainImageUrl(), new MainImageCallback(this));
        } catch (Exception e) {
            // Any exception in the block, from the cast, the AdInfo setters or the image loader,
            // ends the load with "2004".
            manager.onAdFailed(this, "2004");
            AdLog.error("MoPub error:", e);
            return;
        }

    }

    @Override
    public void onNativeFail(NativeErrorCode nativeErrorCode) {
        String errorCode = "MoPub errorCode : "+nativeErrorCode.toString();
        // The manager gets the fixed code "2001"; MoPub's own error code only goes to the log.
        manager.onAdFailed(this, "2001");
        AdLog.error(errorCode);
    }

}
