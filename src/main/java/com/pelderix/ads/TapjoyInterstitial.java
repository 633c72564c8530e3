package com.pelderix.ads;

import android.content.Context;
import android.text.TextUtils;

import com.PinkiePie;
import com.admuing.danmaku.Danmaku;
import com.aiming.mdt.sdk.shell.AdConfigHelper;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import org.json.JSONObject;

/**
 * Interstitial adapter for a Tapjoy limited-connect placement. It reports load, show and close
 * events to the InterstitialAdImpl listener, and shows or hides the Danmaku overlay when enabled.
 */
public class TapjoyInterstitial extends AdProvider implements TJPlacementListener {
    private TJPlacement placement;
    private Context context;
    private boolean enabled;
    private InterstitialAdImpl listener;
    private String placementName;
    private AdConfig2 adRequest;

    public TapjoyInterstitial(AdConfig2 request, String placementName, InterstitialAdImpl listener) {
        super(listener);
        this.listener = listener;
        this.placementName = placementName;
        // The isAdMuting flag only gates the Danmaku overlay calls in this class.
        this.enabled = request.isAdMuting();
        this.adRequest = request;
    }

    @Override
    public String getAdUnit() {
        return "10";
    }

    @Override
    public void initialize(Context context) {
        if (context == null) {
            if (listener != null) {
                listener.onAdFailed(this, "2008");
            }
            AdLog.log("Tapjoy interstitialAd empty context");
            return;
        }

        this.context = context;
        // Reset the used flag and drop any earlier placement, so isReady stays false until this
        // load produces content.
        isUsed.set(false);
        this.placement = null;

        // Connect only when no limited connection exists yet; otherwise reuse the existing
        // session.
        if (!Tapjoy.isLimitedConnected()) {
            final ShellConfig shellConfig = AdConfigHelper.getShellConfig(context);
            if (shellConfig == null) {
                if (listener != null) {
                    listener.onAdFailed(this, "2009");
                }
                AdLog.log("empty shellConfig");
                return;
            }
            // The app key is looked up under the same "10" identifier that getAdUnit returns.
            String sdkKey = (String) shellConfig.getAppKeys().get("10");

            if (!TextUtils.isEmpty(sdkKey)) {
                // The placement is requested only after the connect callback succeeds; a connect
                // failure is reported as "2001".
                Tapjoy.limitedConnect(context, sdkKey, new TJConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        loadPlacement(placementName);
                    }

                    @Override
                    public void onConnectFailure() {
                        if (listener != null) {
                            listener.onAdFailed(TapjoyInterstitial.this, "2001");
                        }
                        AdLog.log("Tapjoy interstitial is initialized with empty 'sdkKey'. You must call Tapjoy.connect()");
                    }
                });
            } else {
                if (listener != null) {
                    listener.onAdFailed(this, "2009");
                }
            }
        } else if (isReady()) {
            if (listener != null) {
                listener.onAdReady((AdProvider) this);
            }
        } else {
            loadPlacement(placementName);
        }
    }

    private void loadPlacement(final String placementName) {
        // Each call replaces the held placement; readiness is reported later through
        // onContentReady.
        placement = Tapjoy.getLimitedPlacement(placementName, this);

        placement.setMediationName("Adtiming");
        placement.setAdapterVersion("2.0");

        placement.requestContent();
    }

    @Override
    public void getStartTime() {
        // Clearing the placement makes isReady return false until initialize loads again.
        placement = null;

        if (enabled) {
            Danmaku.hide();
        }
    }

    @Override
    public void show(Context context) {
        if (context == null) {
            if (listener != null) {
                listener.onAdFailed(this, "2008");
            }
        } else if (!isReady()) {
            if (listener != null) {
                listener.onAdFailed(this, "2007");
            }
        } else {
            // display is delegated to the PinkiePie stub
            PinkiePie.DianePie();
        }
    }

    @Override
    public boolean isReady() {
        // Both checks are needed: placement is null before a load and after a reset.
        return placement != null && placement.isContentReady();
    }

    /**
     * Notifies the listener that the content was dismissed, hides the danmaku overlay
     * and dispatches the dismiss event.
     *
     * @param placementManager TJPlacement that invoked the method
     */
    @Override
    public void onContentDismiss(TJPlacement placementManager) {
        if (this.listener != null) {
            this.listener.onAdClosed();
        }

        if (enabled) {
            Danmaku.hide();
        }

        // The close event is dispatched with the request id and the package name taken from the
        // placement.
        String packageName = PlacementUtils.getTopJoyPackageName(placementManager);
        AdEventHandler eventHandler = AdEventHandler.getInstance();
        eventHandler.dispatchEvent(context, "10", adRequest.getIdString(), true, packageName);
    }

    /**
     * Tells the listener whether the Tapjoy content is ready to be displayed.
     *
     * @param linkConnect TJPlacement that invoked the method
     */
    @Override
    public void onContentReady(TJPlacement linkConnect) {

        if (listener == null) {
            return;
        }

        // The callback can arrive without displayable content, which is reported as failure
        // "2001".
        if (linkConnect.isContentReady()) {
            listener.onAdReady((AdProvider) this);
        } else {
            listener.onAdFailed(this, "2001");
        }
    }

    /**
     * Sends an impression report and shows the danmaku overlay when enabled.
     *
     * @param placementManager TJPlacement that invoked the method
     */
    @Override
    public void onContentShow(TJPlacement placementManager) {
        String packageName = PlacementUtils.getTopJoyPackageName(placementManager);
        ReportSender.sendReport(context, new JSONObject(), "/at/impr", packageName, Integer.toString(7), placementManager.getName());

        if (enabled) {
            // The overlay uses the context saved by initialize, not the one passed to show.
            Danmaku.show(context, placementManager.getName(), "10", packageName);
        }
    }

    /**
     * Called when an in-app purchase was requested; not handled.
     *
     * @param placement TJPlacement that invoked the method
     * @param action    The action which is linked to this request
     * @param productId Product ID of the purchase request
     */
    public void onPurchaseRequest(TJPlacement placement, TJActionRequest action, String productId) {

    }

    /**
     * Forwards the request error message to the listener.
     *
     * @param placement TJPlacement that invoked the method
     * @param error     Error object that holds the error code and message
     */
    @Override
    public void onRequestFailure(TJPlacement placement, TJError error) {
        if (listener != null) {
            // The SDK's message text is forwarded as the failure reason instead of one of the
            // numeric codes.
            listener.onAdFailed(this, error.message);
        }
    }

    /**
     * Reports a failure to the listener when the request returned no content.
     *
     * @param linkConnect TJPlacement that invoked the method
     */
    @Override
    public void onRequestSuccess(TJPlacement linkConnect) {
        // A successful request with no content counts as a failure; when content exists, readiness
        // waits for onContentReady.
        if (!linkConnect.isContentAvailable()) {
            if (listener != null) {
                listener.onAdFailed(this, "2001");
            }
        }
    }

    /**
     * Called when a reward request was made; not handled.
     *
     * @param placement TJPlacement that invoked the method
     * @param action    The action which is linked to this request
     * @param reward    Name of reward request
     * @param quantity  Quantity of reward request
     */
    public void onRewardRequest(TJPlacement placement, TJActionRequest action, String reward, int quantity) {

    }
}
