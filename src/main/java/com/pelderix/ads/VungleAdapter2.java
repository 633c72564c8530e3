/*
 * Adapts the Vungle SDK to BaseAdController so that a VideoAdManager listener gets load, show,
 * click, close and failure events. showAd first checks the VungleInitializer flag. It then either
 * starts Vungle with a VungleInitCallback or, if the SDK is already running and the placement is
 * ready, reports the load at once through a VungleLoadCallback. playAd checks readiness again,
 * plays placementId8 and forwards the SDK's start, end and error callbacks to the listener. On
 * start it also reports an impression and may show a Danmaku overlay, which is hidden when the ad
 * ends.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.PinkiePie;
import com.admuing.danmaku.Danmaku;
import com.aiming.mdt.sdk.AdtAds;
import com.aiming.mdt.sdk.shell.AdConfigHelper;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import org.json.JSONObject;

public class VungleAdapter2 extends BaseAdController {
    /**
     * Receives every ad event from this adapter and its callbacks; each use checks it for null
     * first, so a missing listener just drops events.
     */
    VideoAdManager listener;
    /**
     * Vungle placement key, passed to Vungle.playAd and sent with the failure and load reports.
     */
    String placementId8;
    /**
     * Config whose id drives the readiness check in playAd and is sent with impression reports.
     */
    private AdConfig2 placement;

    @Override
    public String getAdUnit() {
        // The same literal keys the app key map in showAd and is sent with impression reports and
        // Danmaku.show.
        return "4";
    }

    @Override
    public boolean isReady(String pid) {
        // Returns false for an unknown pid or a config without Settings under this unit key;
        // otherwise Vungle decides from the Settings label.
        AdConfig2 placement1 = AdConfigHelper.getPById(pid);

        if (placement1 == null) {
            return false;
        }

        Settings popUP = (Settings) placement1.getPlacements().get(getAdUnit());

        boolean result = false;

        if (popUP != null) {
            result = Vungle.canPlayAd(popUP.getLabel());
        }
        return result;
    }

    public VungleAdapter2(AdConfig2 adConfig2, String k, boolean autoCache, VideoAdManager listener) {
        super();
        this.listener = listener;
        this.placement = adConfig2;
        this.placementId8 = k;
    }

    @Override
    public void playAd(final Activity activity) {
        // A null activity is only logged; the listener hears nothing.
        if (activity == null) {
            Log.d("adt_ads", "empty activity");
            return;
        }

        // If not ready, the listener gets "not ready" and nothing plays.
        if (isReady(placement.getId())) {
            Vungle.playAd(placementId8, null, new PlayAdCallback() {

                public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                    DebugLog.d("onAdEnd: " + id + " ,wasSuccessfulView: " + completed + " ,wasCallToActionClicked: " + isCTAClicked);
                    // A click is reported before the close, so the listener sees both in that
                    // order.
                    if (isCTAClicked && listener != null) {
                        listener.onAdClicked(activity, VungleAdapter2.this, id);
                    }
                    if (listener != null) {
                        listener.onAdClosed(activity, id, completed);
                    }
                    // The overlay is hidden through AdtAds.runOnUiThread rather than directly on
                    // the callback's thread.
                    AdtAds.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Danmaku.hide();
                        }
                    });
                }

                public void onAdStart(String id) {
                    DebugLog.d("onAdStart: " + id);
                    AdConfig2 config = AdConfigHelper.getPById(id);
                    // If no config matches the started id, neither the impression nor the overlay
                    // happens.
                    if (config == null) {
                        return;
                    }
                    String requestId = AdUtils.getRequestId(activity, id);
                    EventReporter.report(activity, new JSONObject(), "/at/impr", requestId, Integer.toString(4), placement.getId());
                    if (config.isDanmakuEnabled()) {
                        Danmaku.show(activity, config.getId(), "4", requestId);
                    }
                }

                public void onError(String id, Throwable throwable) {
                    if (listener != null) {
                        listener.onAdFailed(activity, VungleAdapter2.this, throwable.getMessage(), id);
                    }
                }
            });
        } else if (listener != null) {
            listener.onAdFailed(activity, this, "not ready", placementId8);
        }
    }

    @Override
    public synchronized void showAd(final Activity activity) {
        if (activity == null) {
            Log.d("adt_ads", "empty activity");
            return;
        }

        // Fails with "2015" before touching the SDK when the initializer flag is unset.
        if (!VungleInitializer.initialized) {
            if (listener != null) {
                listener.onAdFailed(activity, this, "2015", placementId8);
            }
            DebugLog.d("Vungle was not init");
            return;
        }

        // One callback serves both paths: the init callback gets it, or it is called directly
        // below.
        final LoadAdCallback callback = new VungleLoadCallback(this, activity);

        if (!Vungle.isInitialized()) {
            ShellConfig adtPub = AdConfigHelper.getShellConfig(activity);

            // Without shell config there is no app key, so this fails as "init error".
            if (adtPub == null) {
                if (listener != null)
                    listener.onAdFailed(activity, this, "init error", placementId8);
                return;
            }
            Vungle.init((String) adtPub.getAppKeys().get("4"), activity.getApplicationContext(), new VungleInitCallback(this, callback));
        } else {
            if (isReady(placementId8)) {
                // Already initialized and ready: the load is reported at once, with no new
                // request.
                callback.onAdLoad(placementId8);
            } else
                PinkiePie.DianePie();
        }
    }

    @Override
    public synchronized void initAd(final Context context) {
        // Init does no SDK work; it only hides any overlay still shown.
        Danmaku.hide();
    }

}
