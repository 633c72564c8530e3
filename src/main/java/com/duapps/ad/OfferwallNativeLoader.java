/*
 * Runs one offerwall load that combines a paged ad list, fetched through OfferWallLoader, with an
 * optional single native ad from DuNativeAd, and reports progress to an OfferWallCallback. load()
 * starts the list request through requestAds and, when a native source index was given, also arms
 * a 10 s Handler timeout. The two listener objects share the isLoading, needFill, isNativeError
 * and isDLError flags and the cached nativeAd, and each checks the other side's state before
 * reporting. List ads go out through setAds, the native ad goes out once through onAdsRefreshed,
 * and failures or timeouts go out as onAdLoadResult codes. destroy() detaches the list listener
 * and the native request.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.PinkiePie;
import com.duapps.ad.entity.strategy.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Offerwall Native广告加载封装类.
 *
 */
public class OfferwallNativeLoader implements Handler.Callback{

    private static final String TAG = "ef";
    private int placementId;
    private Context context;
    private OfferWallCallback callback;
    private DuNativeAd nativeAdRequest;
    public boolean isActive = true;
    private long requestStartTime;
    private boolean isLoading;
    private boolean hasPendingAds;
    private OfferWallLoader adsManager;
    private Handler handler;
    /**
     * Native-side listener: a native error alone reports nothing, so the list result still decides
     * the outcome.
     */
    private DuAdListener adListener = new DuAdListener() {
        @Override
        public void onError(DuNativeAd ad, AdError error) {
            new StringBuilder("offerwall native ad onError ErrorCode : ").append(error.getErrorCode())
                    .append(", ErrorMessage : ").append(error.getErrorMessage());
            isNativeError = true;
            // Code 3 is reported only once both sides have failed; if the list is still running,
            // onAdsError reports later instead.
            if (isNativeError && isDLError) {

                handler.removeMessages(MSG_REQUEST_INTERNAL_STO);
                isLoading = false;

                long sl = System.currentTimeMillis() - requestStartTime;

                callback.onAdLoadResult(isActive, 3, sl);
            }
        }

        @Override
        public void onAdLoaded(DuNativeAd ad) {
            // Cached so that a list callback that comes later can still hand this ad over.
            nativeAd = ad.getRealSource();
            new StringBuilder("offerwall native ad onAdLoaded isLoading : ").append(isLoading).append(", isDLError : ")
                    .append(isDLError).append(", getAdSource : ").append(nativeAd.getAdSource());
            // No list request is pending here, so only the one-shot fill runs and no result is
            // reported.
            if (!isLoading) {
                // mob广告填充
                if ((nativeAd != null && TextUtils.equals("fb", nativeAd.getAdSource()))) {
                    //Facebook广告则直接显示
                    if (needFill) {
                        needFill = false;

                        handler.removeMessages(MSG_REQUEST_INTERNAL_STO);

                        List<NativeAd> nativeAds = new ArrayList<NativeAd>();
                        nativeAds.add(nativeAd);
                        callback.onAdsRefreshed(nativeAds);
                    }
                }
                return;
            }

            // The list side already failed during this load, so this ad ends the load and code 5
            // reports the time since requestAds.
            if (isDLError) {
                handler.removeMessages(MSG_REQUEST_INTERNAL_STO);
                isLoading = false;
                if ((nativeAd != null && TextUtils.equals("fb", nativeAd.getAdSource()))) {
                    //Facebook广告则直接显示
                    if (needFill) {
                        needFill = false;

                        handler.removeMessages(MSG_REQUEST_INTERNAL_STO);

                        List<NativeAd> nativeAds = new ArrayList<NativeAd>();
                        nativeAds.add(nativeAd);
                        callback.onAdsRefreshed(nativeAds);
                    }
                }
                long sl = System.currentTimeMillis() - requestStartTime;
                callback.onItemReported(5, sl);
            }
        }

        @Override
        public void onClick(DuNativeAd ad) {
        }
    };
    /**
     * List-side listener, driven by OfferWallLoader once a fetch started in requestAds finishes.
     */
    private AdListListener adsListener = new AdListListener() {
        @Override
        public void onAdsError() {
            new StringBuilder("offerwall adlist onAdsError isNativeError : ").append(isNativeError)
                    .append(", isNativeNeedFill : ").append(needFill);
            isDLError = true;
            // With the native side failed, or no native fill wanted, a list failure is final and
            // is reported as code 4.
            if(isNativeError || !needFill) {
                handler.removeMessages(MSG_REQUEST_INTERNAL_STO);
                isLoading = false;
                long sl = System.currentTimeMillis() - requestStartTime;

                callback.onAdLoadResult(isActive, 4, sl);
            }

            // A native ad that arrived earlier rescues the failed list: it is filled if its source
            // is "fb", and code 6 is reported.
            if(needFill && nativeAd != null) {
                handler.removeMessages(MSG_REQUEST_INTERNAL_STO);
                isLoading = false;
                if (nativeAd != null && TextUtils.equals("fb", nativeAd.getAdSource())) {
                    //Facebook广告则直接显示
                    if (needFill) {
                        needFill = false;

                        handler.removeMessages(MSG_REQUEST_INTERNAL_STO);

                        List<NativeAd> nativeAds = new ArrayList<>();
                        nativeAds.add(nativeAd);
                        callback.onAdsRefreshed(nativeAds);
                    }
                }
                long sl = System.currentTimeMillis() - requestStartTime;
                callback.onItemReported(6, sl);
            }
        }

        @Override
        public void onAdsArrival() {
            new StringBuilder("offerwall adlist onAdsArrival mDLAdsManager.getValidCount() : ")
                    .append(adsManager.getAdCount());
            // Cancels the 10 s timeout so handleMessage does not also report code 2.
            handler.removeMessages(MSG_REQUEST_INTERNAL_STO);
            isLoading = false;

            if (adsManager.getAdCount() > 0) {
                // setAds clears hasPendingAds again at once, so the ready ads are delivered now
                // rather than held for the next requestAds.
                hasPendingAds = true;
                List<NativeAd> nativeAds = adsManager.collectReadyAds();
                setAds(nativeAds);
            }

            // mob广告填充
            if(nativeAd != null && TextUtils.equals("fb", nativeAd.getAdSource())) {
                //Facebook广告则直接显示
                if(needFill) {
                    // needFill is set only in the constructor, so clearing it here means a loader
                    // hands over its native ad at most once.
                    needFill = false;

                    handler.removeMessages(MSG_REQUEST_INTERNAL_STO);

                    List<NativeAd> nativeAds = new ArrayList<NativeAd>();
                    nativeAds.add(nativeAd);
                    callback.onAdsRefreshed(nativeAds);
                }
            }

            long sl = System.currentTimeMillis() - requestStartTime;

            // Reported even when the list came back empty.
            callback.onFirstLoad(isActive, sl);
        }
    };

    /**
     * Page number of the latest request that reached the fetch branch.
     */
    public int requestedCount;
    /**
     * Index into PlacementManager.placementIds; 0 or below, including the default of -1, disables
     * the native fill.
     */
    private int adSourceIndex;
    /**
     * True while the native ad is still wanted; cleared by whichever path fills it first.
     */
    private boolean needFill;
    private NativeAd nativeAd;
    /**
     * Failure flags of the native side and the list side; each error handler reads the other
     * side's flag.
     */
    private boolean isNativeError;
    private boolean isDLError;

    /**
     * Posted as the 10 s load timeout and answered with result code 2.
     */
    private final static  int MSG_REQUEST_INTERNAL_STO = 1;
    /**
     * Posted 1 s after a request finds no network and answered with result code 1.
     */
    private final static  int MSG_REQUEST_NO_NETWORK = 2;

    public OfferwallNativeLoader(int placementId, OfferWallCallback callback, Context context) {
        this(placementId, -1, callback, context);
    }

    public OfferwallNativeLoader(int placementId, int adSourceIndex, OfferWallCallback callback, Context context) {
        this.placementId = placementId;
        this.adSourceIndex = adSourceIndex;
        this.context = context;
        this.callback = callback;
        this.handler = new Handler(this);

        // One ad is requested for the "offerwall" slot, using the placement ID that
        // PlacementManager keeps at this index.
        if(adSourceIndex > 0) {
            needFill = true;

            List<String> placementList = new ArrayList<String>(1);
            PlacementManager placementManager = PlacementManager.getInstance(context.getApplicationContext());
            placementList.add(placementManager.placementIds.get(this.adSourceIndex));
            nativeAdRequest = new DuNativeAd(context, this.adSourceIndex, placementList, 1, "offerwall");

            nativeAdRequest.setMobulaAdListener(adListener);

        }

    }

    public void load() {
        isActive = true;

        callback.onLoadingChanged(isActive);
        // Always starts from page 1.
        requestAds(1);

        if(needFill) {
            isNativeError = false;
            PinkiePie.DianePie();
            //默认超时10s
            handler.removeMessages(MSG_REQUEST_INTERNAL_STO);
            // removeMessages first, so only one timeout is ever pending.
            handler.sendEmptyMessageDelayed(MSG_REQUEST_INTERNAL_STO, 10000);
        }

    }

    public void requestAds(int page) {
        // Stamped before the early returns, so every elapsed time reported later is measured from
        // the most recent call.
        requestStartTime = System.currentTimeMillis();
        if (!AdConfig2.isNetworkAvailable(this.context.getApplicationContext())) {
            // Nothing is fetched; the delayed message reports code 1 through handleMessage.
            handler.sendEmptyMessageDelayed(MSG_REQUEST_NO_NETWORK, 1000);
            return;
        }

        // Overlapping calls are dropped; the listener callbacks clear isLoading.
        if (isLoading) {
            return;
        }

        if (adsManager == null) {
            adsManager = new OfferWallLoader(placementId, context, adsListener);
        }

        boolean hasNextPage = true;

        // Defaults of 1 keep the division from dividing by zero when pageSize is 0, and count one
        // ad when totalCount is not positive.
        int adCount = 1;
        int pageCount = 1;
        if (adsManager.adData != null) {
            if (adsManager.adData.totalCount > 0) {
                adCount = adsManager.adData.totalCount;
            }

            if (adsManager.adData.pageSize != 0) {
                pageCount = adsManager.adData.pageSize;
            }

            // Ceiling division: totalCount 45 with pageSize 20 gives 2 + 1 = 3 pages, so a
            // pageIndex of 3 (next page 4) means no next page.
            int page_num = adCount / pageCount;
            int extra = (adCount % pageCount == 0 ? 0 : 1);
            hasNextPage = ((adsManager.adData.pageIndex + 1) > (page_num + extra)) ? false : true;
        }

        // Page 1 or below always goes on; only later pages can end the list.
        if (!(hasNextPage || page <= 1)) {
            callback.onListEnd();
        } else if (hasPendingAds && (adsManager.getAdCount() > 0 ? true : false)) {
            List<NativeAd> nativeAds = adsManager.collectReadyAds();
            setAds(nativeAds);
        } else {

            callback.onLoadingChanged(isActive);
            isLoading = true;
            requestedCount = page;

            // If OfferWallLoader is already loading, isLoading is still set, and that pending
            // result will end this load.
            if(!adsManager.loading) {
                isDLError = false;
                adsManager.loaded = false;
                adsManager.nativeAds.clear();

                // Results come back through adsManager.loadCallback and end in adsListener; 20 is
                // passed as the final argument.
                AdRequester.getInstance(adsManager.context.getApplicationContext()).fetchAds(adsManager.type, "offerwall", page,
                        AdRequester.defaultRequestFlag, "native_", adsManager.loadCallback, "normal",
                        20);
                handler.removeMessages(MSG_REQUEST_INTERNAL_STO);
                handler.sendEmptyMessageDelayed(MSG_REQUEST_INTERNAL_STO, 10000);
            }

        }

    }

    private void setAds(List<NativeAd> nativeAds) {
        hasPendingAds = false;
        callback.onAdsLoaded(nativeAds);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_REQUEST_INTERNAL_STO) {
            long sl = System.currentTimeMillis() - requestStartTime;
            callback.onAdLoadResult(isActive, 2, sl);
        } else if (msg.what == MSG_REQUEST_NO_NETWORK) {
            long sl = System.currentTimeMillis() - requestStartTime;
            callback.onAdLoadResult(isActive, 1, sl);
        }
        return false;
    }

    /**
     * Clearing the listener stops list results from reaching this loader; only the timeout message
     * is removed from the handler.
     */
    public void destroy() {
        if (adsManager != null) {
            adsManager.listener = null;
            adsManager.nativeAds.clear();
            try {
                LocalBroadcastManager.getInstance(adsManager.context).unregisterReceiver(adsManager.resultReceiver);
            } catch (Exception e) {
                // 接收器未注册时忽略
            }
        }
        if(nativeAdRequest != null) {
            nativeAdRequest.destroy();
        }
        handler.removeMessages(MSG_REQUEST_INTERNAL_STO);
    }

}
