/*
 * Turns a campaign fetched through AdRequester into a native ad for NativeAdManager. loadAd sends
 * the request with a fixed placement size, and onCampaignLoaded or onLoadFailed answers it. On
 * success the text fields go into adInfo and two image downloads start; each success calls
 * reportLoadedIfReady, so the manager hears notifyLoaded only once both byte arrays are set, while
 * an error from either download reports onError. Clicks on the view built by createNativeView
 * reach onClick, which opens the landing page and reports the click.
 */
package com.pelderix.ads;

import android.content.Context;
import android.view.View;

import com.aiming.mdt.sdk.ad.nativead.INativeViewEvent;
import com.aiming.mdt.sdk.bean.AdInfo;

public class AdtNativeEvent extends BaseNativeAdapter implements View.OnClickListener, AdEvents.LoadCallback {

    /**
     * Last campaign given to onCampaignLoaded; onClick and reportImpression do nothing while it is
     * null.
     */
    private Ad2 campaign;

    private Context context;

    private AdConfig2 adUnit;

    /**
     * Icon bytes here and main image bytes below are both cleared at the start of each
     * onCampaignLoaded, and both must be non-null before the manager is notified.
     */
    private byte[] contentBytes;

    private byte[] templateBytes;

    private PlacementInfo requestParams = new PlacementInfo();

    public AdtNativeEvent(Context context, AdConfig2 adUnit, NativeAdManager manager) {
        super(manager);
        this.context = context;
        this.adUnit = adUnit;
        requestParams.setPlacementId(adUnit.getIdString());
        // 1200 by 627 gives a width-to-height ratio of about 1.91 (1200 / 627 ≈ 1.91).
        requestParams.setWidth(1200);
        requestParams.setHeight(627);
    }

    @Override
    public String getAdUnit() {
        return "0";
    }

    @Override
    public void loadAd() {
        // Clears the shared loading flag so the campaign answering this request is not discarded
        // by the check in onCampaignLoaded.
        loading.set(false);
        // Without a context no request is sent and the manager gets "2008" instead.
        if (context == null) {
            manager.onError(this, "2008");
            return;
        }
        AdRequester.getInstance().sendClick(context, requestParams, this);
    }

    @Override
    public void onLoadFailed(String errMsg) {
        String errorMsg = "adt" + " status : " + errMsg;
        manager.onError(this, "2001");
        AdLog.info(errorMsg);
    }

    @Override
    public void onCampaignLoaded(Ad2 ad) {
        // Clearing both arrays first keeps images from an earlier campaign from satisfying
        // reportLoadedIfReady.
        templateBytes = null;
        contentBytes = null;
        // If the loading flag is set, this result is dropped and campaign keeps its previous
        // value.
        if (loading.get()) {
            return;
        }
        campaign = ad;
        if (ad == null) {
            AdLog.info("campaign empty");
            return;
        }
        // The two downloads run independently. A failure in either leaves its array null, so
        // notifyLoaded is not reached for this campaign.
        ImageLoader.getInstance().loadImage(context, ad.getIconUrl(), new ImageLoader.Callback2() {
            @Override
            public void onSuccess(byte[] bytes) {
                contentBytes = bytes;
                reportLoadedIfReady();
            }

            @Override
            public void onError(String status) {
                contentBytes = null;
                manager.onError(AdtNativeEvent.this, status);
            }
        });
        adInfo = new AdInfo();
        adInfo.setType(0);
        adInfo.setDesc(ad.getDescription());
        adInfo.setCallToActionText("install");
        adInfo.setTitle(ad.getTitle());
        ImageLoader.getInstance().loadImage(context, ad.getMainImgUrl(), new ImageLoader.Callback2() {
            @Override
            public void onSuccess(byte[] bytes) {
                templateBytes = bytes;
                reportLoadedIfReady();
            }

            @Override
            public void onError(String status) {
                templateBytes = null;
                manager.onError(AdtNativeEvent.this, status);
            }
        });
    }

    // Notifies the manager once both images have been downloaded.
    final void reportLoadedIfReady() {
        // Arrival order does not matter: whichever callback finds both arrays set makes the call.
        if (contentBytes != null) {
            if (templateBytes != null) {
                manager.notifyLoaded(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (campaign == null) {
            AdLog.debug("AdTNativeEvent", "adinfo empty");
            return;
        }
        String idString;
        // Falls back to an empty id when there is no ad unit, as reportImpression also does.
        if (adUnit != null) {
            idString = adUnit.getIdString();
        } else {
            idString = "";
        }
        ClickTracker.openLanding(v.getContext(), idString, campaign.getAdUrl(), campaign.getWebview(), campaign.getScore(), campaign.getPackageName(), campaign.getAdvertiser());
        manager.reportClick(this);
    }

    public void reportImpression(Context context) {
        if (campaign != null) {
            String idString;
            if (adUnit != null) {
                idString = adUnit.getIdString();
            } else {
                idString = "";
            }
            ClickTracker.reportImpression(context, idString, campaign);
        }
    }

    @Override
    public void release() {
    }

    /**
     * Priority is the ad unit's mark, or 1 when there is no ad unit.
     */
    public int getPriority() {
        if (adUnit != null) {
            return adUnit.getAdMark();
        }
        return 1;
    }

    /**
     * Returns the main image bytes, which stay null until that download succeeds and are cleared
     * when a new campaign arrives.
     */
    public byte[] getStartTime() {
        return templateBytes;
    }

    public byte[] getContentBytes() {
        return contentBytes;
    }

    @Override
    public INativeViewEvent createNativeView(Context context) {
        // Destroys any earlier view so only the latest is kept. This object is passed in both
        // positions, so the binder receives the object that also handles onClick.
        if (nativeView != null) {
            nativeView.destroy();
        }
        nativeView = new NativeViewBinder(context, this, this);
        return nativeView;
    }
}
