/*
 * Wraps a Tapjoy limited placement behind the BaseAdController interface. showAd connects to
 * Tapjoy in limited mode when needed, using an SDK key read from the shell configuration, and then
 * requestPlacement creates and requests a placement. The inner PlacementListener forwards
 * readiness, failures and dismissal to the VideoAdManager and sends an impression report when
 * content shows. Video completion sets the shared rewarded flag, which is passed on at dismissal
 * and cleared by initAd. When the config's muting flag is set, Danmaku is shown on content show
 * and hidden on dismiss and in initAd.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.PinkiePie;
import com.admuing.danmaku.Danmaku;
import com.aiming.mdt.sdk.shell.AdConfigHelper;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;

import org.json.JSONObject;

public class TapjoyInterstitialAdapter extends BaseAdController {
    private TJPlacement placement;
    /**
     * Set to true only by onVideoComplete, reported in onContentDismiss, and reset by initAd.
     */
    private boolean rewarded;
    private AdConfig2 settings;
    /**
     * Read once from isAdMuting in the constructor, so later changes to the config are not seen
     * here.
     */
    private boolean enabled;
    String placementId;
    VideoAdManager listener;

    public TapjoyInterstitialAdapter(AdConfig2 adConfig, String placementId, VideoAdManager adListener) {
        this.listener = adListener;
        this.placementId = placementId;
        this.settings = adConfig;
        this.enabled = adConfig.isAdMuting();
    }

    final void requestPlacement(Activity activity, String placementId) {
        // One listener object takes both the placement callbacks and the video callbacks, which
        // lets onVideoComplete mark this adapter as rewarded.
        PlacementListener placementListener = new PlacementListener(activity);
        this.placement = Tapjoy.getLimitedPlacement(placementId, placementListener);
        Tapjoy.setVideoListener(placementListener);
        this.placement.setMediationName("Adtiming");
        this.placement.setAdapterVersion("2.0");
        // The result arrives later through onRequestSuccess or onRequestFailure, then
        // onContentReady.
        this.placement.requestContent();
    }

    @Override
    public String getAdUnit() {
        return "10";
    }

    @Override
    public void loadAd(Activity activity) {
        // A null activity is only logged and no listener callback is made.
        if (activity == null) {
            Log.d("adt_ads", "empty activity");
        } else if (isReady(this.settings.getIdString())) {
            PinkiePie.DianePie();
        } else {
            AdLog.b("Tapjoy not ready");
        }
    }

    @Override
    public boolean isReady(String placementId) {
        // Readiness depends only on the stored placement; the argument plays no part.
        return this.placement != null && this.placement.isContentReady();
    }

    @Override
    public void showAd(Activity activity) {
        this.placement = null;
        if (activity == null) {
            Log.d("adt_ads", "Tapjoy interstitialAd empty context");
        } else if (Tapjoy.isLimitedConnected()) {
            if (isReady(this.placementId)) {
                if (this.listener != null) {
                    this.listener.onAdReady(activity, this, this.placementId);
                }
            } else {
                requestPlacement(activity, this.placementId);
            }
        } else {
            // The SDK key is looked up under "10", the same value getAdUnit returns. A missing
            // config or an empty key reports failure "2009" without attempting a connect.
            ShellConfig shellConfig = AdConfigHelper.getShellConfig(activity);
            if (shellConfig == null) {
                if (this.listener != null) {
                    this.listener.onAdLoadFailed(activity, this, "2009", this.placementId);
                }
                AdLog.b("empty shellConfig");
                return;
            }
            String sdkKey = (String) shellConfig.getConfigMap().get("10");
            if (TextUtils.isEmpty(sdkKey)) {
                if (this.listener != null) {
                    this.listener.onAdLoadFailed(activity, this, "2009", this.placementId);
                }
            } else {
                // Captured by the connect callbacks, which run after showAd has returned.
                final Activity hostActivity = activity;
                Tapjoy.limitedConnect(activity, sdkKey, new TJConnectListener() {
                    public void onConnectSuccess() {
                        // Readiness is reported later through onContentReady, not here.
                        TapjoyInterstitialAdapter.this.requestPlacement(hostActivity, TapjoyInterstitialAdapter.this.placementId);
                    }

                    public void onConnectFailure() {
                        if (TapjoyInterstitialAdapter.this.listener != null) {
                            TapjoyInterstitialAdapter.this.listener.onAdLoadFailed(hostActivity, TapjoyInterstitialAdapter.this, "2001", TapjoyInterstitialAdapter.this.placementId);
                        }
                        Log.d("adt_ads", "Tapjoy interstitial is initialized with empty 'sdkKey'. You must call Tapjoy.connect()");
                    }
                });
            }
        }
    }

    @Override
    public void initAd(Context context) {
        // Clears the placement and the reward flag so that a new cycle does not see the previous
        // ad's result.
        this.placement = null;
        this.rewarded = false;
        if (this.enabled) {
            Danmaku.hide();
        }
    }

    private class PlacementListener implements TJPlacementListener, TJVideoListener {
        private Context context;

        private PlacementListener(Context context) {
            this.context = context;
        }

        public void onRequestSuccess(TJPlacement placement) {
            // A successful request without content counts as failure "2001"; when content is
            // available, the adapter waits for onContentReady.
            if (!placement.isContentAvailable()) {
                if (TapjoyInterstitialAdapter.this.listener != null) {
                    TapjoyInterstitialAdapter.this.listener.onAdLoadFailed(this.context, TapjoyInterstitialAdapter.this, "2001", placement.getName());
                }
            }
        }

        public void onRequestFailure(TJPlacement placement, TJError error) {
            if (TapjoyInterstitialAdapter.this.listener != null) {
                // Tapjoy's error message is passed through in place of a numeric code.
                TapjoyInterstitialAdapter.this.listener.onAdLoadFailed(this.context, TapjoyInterstitialAdapter.this, error.message, placement.getName());
            }
        }

        public void onContentReady(TJPlacement placement) {
            if (TapjoyInterstitialAdapter.this.listener != null) {
                // Readiness is checked again, and content that is still not ready is reported as
                // failure "2001".
                if (placement.isContentReady()) {
                    TapjoyInterstitialAdapter.this.listener.onAdReady(this.context, TapjoyInterstitialAdapter.this, placement.getName());
                } else {
                    TapjoyInterstitialAdapter.this.listener.onAdLoadFailed(this.context, TapjoyInterstitialAdapter.this, "2001", placement.getName());
                }
            }
        }

        public void onContentShow(TJPlacement placement) {
            String packageName = PlacementUtils.getTopJoyPackageName(placement);
            // Sends an impression report to "/at/impr" with an empty JSON body, the package name
            // taken from the placement, and 7 as a string.
            ReportSender.sendReport(this.context, new JSONObject(), "/at/impr", packageName, Integer.toString(7), placement.getName());
            if (TapjoyInterstitialAdapter.this.enabled) {
                Danmaku.show(this.context, placement.getName(), "10", packageName);
            }
        }

        public void onContentDismiss(TJPlacement placement) {
            if (TapjoyInterstitialAdapter.this.listener != null) {
                // The finished callback carries the rewarded flag, which stays false unless
                // onVideoComplete ran after the last initAd.
                TapjoyInterstitialAdapter.this.listener.onAdFinished(this.context, TapjoyInterstitialAdapter.this.placement.getName(), TapjoyInterstitialAdapter.this.rewarded);
            }
            if (TapjoyInterstitialAdapter.this.enabled) {
                Danmaku.hide();
            }
            // The ad event is dispatched after the listener and overlay handling, using the config
            // id and the placement's package name.
            AdEventHandler.getInstance().dispatchEvent(this.context, "10", TapjoyInterstitialAdapter.this.settings.getIdString(), Boolean.valueOf(true), PlacementUtils.getTopJoyPackageName(placement));
        }

        /**
         * Purchase and reward requests from the placement are deliberately ignored.
         */
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
        }

        public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
        }

        public void onVideoError(int statusCode) {
        }

        public void onVideoStart() {
        }

        public void onVideoComplete() {
            // Video completion is the only event that grants the reward.
            TapjoyInterstitialAdapter.this.rewarded = true;
        }
    }
}
