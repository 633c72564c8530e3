/*
 * Requests a native ad from the exchange, turns the first bid's markup into a Data object and
 * hands it to the listener on the main thread. load starts at most one request at a time.
 * requestAd parses the response, and parseNativeAd reads the native JSON's link, trackers and
 * assets. Image ads are reported as soon as parsing ends. An ad with a video asset is reported
 * only after its VAST media is cached and wrapped in an ExchangeMediaView. The returned Data then
 * ties impressions and clicks to its tracker URLs through registerViewForInteraction.
 */
package com.tornerel.ads.exchange;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tornerel.ads.exchange.core.AdErrors;
import com.tornerel.ads.exchange.net.AdRequester;
import com.tornerel.ads.exchange.protocol.request.RequestBuilder;
import com.tornerel.ads.exchange.protocol.request.ExchangeConfig;
import com.tornerel.ads.exchange.protocol.response.AdResponseParser;
import com.tornerel.ads.exchange.util.ExchangeLog;
import com.tornerel.ads.exchange.inner.ViewInteractionTracker;
import com.tornerel.ads.exchange.inner.url.ClickResult;
import com.tornerel.ads.exchange.inner.url.UrlHandler;
import com.tornerel.ads.exchange.inner.vast.media.VastMediaCache;
import com.tornerel.ads.exchange.inner.vast.factory.VastAdFactory;
import com.tornerel.ads.exchange.inner.vast.model.VastAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeNativeAd {
    private final String TAG = "ExchangeNativeAd";
    private Context context;
    /**
     * Read each time requestAd builds a request, so a change during a load only affects later
     * loads.
     */
    private float bidFloor;
    /**
     * Bound to the main looper, so every listener callback runs on the main thread, whichever
     * thread the request or cache callback arrives on.
     */
    private Handler handler;
    private NativeAdListener listener;
    /**
     * Set by destroy and checked only in load; a request or download already started still reports
     * to the listener.
     */
    private boolean destroyed;
    /**
     * True from load until the ad is reported loaded or failed, and while set further load calls
     * are ignored. For a video ad it stays set until the media cache callback runs.
     */
    private boolean loading;

    public ExchangeNativeAd(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
    }



    public void setBidFloor(float bidFloor) {
        this.bidFloor = bidFloor;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Returns without effect while a request is in progress or after destroy; otherwise it marks
     * loading and starts the request.
     */
    public void load() {
        if (loading) {
            return;
        }
        if (destroyed) {
            return;
        }
        loading = true;
        requestAd();
    }

    private void requestAd() {
        // The same tag id is passed for both id arguments of buildNative.
        AdRequester.request(ExchangeConfig.getBaseUrl(),
                ExchangeConfig.getApiKey(),
                RequestBuilder.buildNative(context, DspMob.getTagId(), DspMob.getTagId(), bidFloor),
                new AdRequester.AdRequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        String adm = "";
                        try {
                            // Only the first bid of the first seat is used; its adm is itself a
                            // JSON string that parseNativeAd reads.
                            adm = AdResponseParser.parse(new JSONObject(response)).getSeat(0).getBid(0).getAdm();
                            // parseNativeAd returns null for empty markup, for markup with no
                            // native object, and for any exception or error thrown while reading
                            // it.
                            Data data = parseNativeAd(adm);
                            // Native 广告需要等待 Vast 加载完成以后才算是加载完成
                            if (data != null) {
                                // 不缓存正常的图片广告, 全部使用 AdLoaded 返回。
                                if (data.vastTag == null) {
                                    // Reached only when no video asset was parsed. A video ad
                                    // skips both the report and the reset here, because the media
                                    // cache callback in parseNativeAd does them.
                                    notifyAdLoaded(data);
                                    loading = false;
                                }
                            } else {
                                // A null result, including markup that failed to parse, is
                                // reported as no fill rather than as an error.
                                notifyAdFailedToLoad(ExchangeAdError.noFill("No Fill"));
                                loading = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A response body that is not valid JSON ends the load as an internal
                            // error.
                            notifyAdFailedToLoad(ExchangeAdError.internalError("Invalid Response"));
                            loading = false;
                        }
                    }

                    @Override
                    public void onFail(int errorCode) {
                        // Transport failure: the numeric code is turned into an ExchangeAdError by
                        // AdErrors.from.
                        loading = false;
                        notifyAdFailedToLoad(AdErrors.from(errorCode));
                    }
                });
    }

    /**
     * Posts the result to the main thread; when no listener is set, the result is dropped.
     */
    private void notifyAdLoaded(final NativeAdData data) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdLoaded(data);
                }
            });
        }
    }

    /**
     * Posts like notifyAdLoaded but does not clear loading, so each caller resets that flag
     * itself.
     */
    private void notifyAdFailedToLoad(final ExchangeAdError error) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(error);
                }
            });
        }
    }

    /**
     * Builds a Data from the adm JSON string. Anything thrown while reading it, Exception or
     * Error, is printed and turns the result into null; for example, a native object without a
     * link object fails when its url is read.
     */
    private Data parseNativeAd(String adm) {
        if (!TextUtils.isEmpty(adm)) {
            try {
                JSONObject adResponse = new JSONObject(adm);
                ExchangeLog.log(TAG, "Native: " + adm);
                final JSONObject nativeObj = adResponse

                        .optJSONObject("native");
                if (nativeObj != null) {
                    final Data data = new Data();
                    JSONObject linkObj = nativeObj.optJSONObject("link");
                    data.clickUrl = linkObj.optString("url");
                    ExchangeLog.log(TAG, "ClickUrl: " + data.clickUrl);
                    // Tracker strings are kept in response order; an absent or empty array leaves
                    // clickTrackers null.
                    JSONArray clicktrackers = linkObj.optJSONArray("clicktrackers");
                    ExchangeLog.log(TAG, "clicktrackers: ");
                    if (clicktrackers != null && clicktrackers.length() > 0) {
                        int length = clicktrackers.length();
                        for (int i = 0; i < length; i++) {
                            String click = clicktrackers.optString(i);
                            data.addClickTracker(click);
                            ExchangeLog.log(TAG, "click: " + click);
                        }
                    }
                    ExchangeLog.log(TAG, "imptrackers: ");
                    // Impression trackers are read from the native object itself, not from inside
                    // link.
                    JSONArray imptrackers = nativeObj.optJSONArray("imptrackers");
                    if (imptrackers != null && imptrackers.length() > 0) {
                        int length = imptrackers.length();
                        for (int i = 0; i < length; i++) {
                            String imp = imptrackers.optString(i);
                            data.addImpressionTracker(imp);
                            ExchangeLog.log(TAG, "imp: " + imp);
                        }
                    }

                    // Each asset is matched by the first of title, img, video or data that it
                    // holds. optString returns the value's text, so a non-empty result means that
                    // key is present.
                    final JSONArray assets = nativeObj.optJSONArray("assets");
                    if (assets != null && assets.length() > 0) {
                        int length = assets.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject asset = assets.optJSONObject(i);
                            if (asset != null) {
                                if (!TextUtils.isEmpty(asset.optString("title"))) {
                                    JSONObject title = asset.optJSONObject("title");
                                    data.title = title.optString("text");
                                } else if (!TextUtils.isEmpty(asset.optString("img"))) {
                                    JSONObject iconImg = asset.optJSONObject("img");
                                    // Only types 1 and 3 are mapped; an image asset of any other
                                    // type is skipped.
                                    int type = iconImg.optInt("type");
                                    if (type == 1) {
                                        // ico
                                        data.iconUrl = iconImg.optString("url");
                                    } else if (type == 3) {
                                        // image
                                        data.imageUrl = iconImg.optString("url");
                                    }
                                } else if (!TextUtils.isEmpty(asset.optString("video"))) {
                                    JSONObject vast_video = asset.optJSONObject("video");
                                    // optString gives an empty string, never null, when vasttag is
                                    // absent, so any video asset makes vastTag non-null and moves
                                    // the report to the cache callback.
                                    data.vastTag = vast_video.optString("vasttag");

                                    // The VAST is built and the media download is started while
                                    // the assets are still being read. The callback later fills
                                    // mediaView, reports success or failure and clears loading.
                                    final VastAd vastAd = VastAdFactory.create(context, data.vastTag);
                                    VastMediaCache.cache(context, vastAd.getMediaUrl(), new VastMediaCache.VastMediaCacheListener() {
                                        @Override
                                        public void onComplete(boolean success) {
                                            if (success) {
                                                ExchangeMediaView mediaView = new ExchangeMediaView(context);
                                                mediaView.initVideoView(vastAd);
                                                data.mediaView = mediaView;
                                                notifyAdLoaded(data);
                                            } else {
                                                notifyAdFailedToLoad(ExchangeAdError.internalError("Video Download Failed"));
                                            }
                                            loading = false;
                                        }
                                    });
                                    ExchangeLog.log(TAG, "the vast string is " + data.vastTag);
                                } else if (!TextUtils.isEmpty(asset.optString("data"))) {
                                    JSONObject data_price = asset.optJSONObject("data");
                                    // A data asset whose type is not listed below leaves Data
                                    // unchanged.
                                    int type = data_price.optInt("type");
                                    if (type == 2) {
                                        // descripition
                                        data.desc = data_price.optString("text");
                                    } else if (type == 12) {
                                        // CA
                                        data.callToAction = data_price.optString("text");
                                    } else if (type == 3) {
                                        // rating
                                        data.rating = data_price.optString("text");
                                    } else if (type == 6) {
                                        // price
                                        data.price = data_price.optString("text");
                                    } else if (type == 501) {
                                        // store
                                        data.store = data_price.optString("text");
                                    } else if (type == 502) {
                                        // advertiser
                                        data.advertiser = data_price.optString("text");
                                    }
                                }
                            }
                        }
                    }
                    // 图片的情况下，直接给 Data，视频的情况下，等到 mediaView 缓存完毕以后给 Data
                    return data;
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Only stops future load calls; nothing here touches a request or media download that has
     * already started.
     */
    public void destroy() {
        destroyed = true;
    }

    /**
     * Read-only view of a loaded native ad given to the listener. Text fields the response lacked
     * come back null, the media view is null for image ads, and a missing rating reads as 0.
     */
    public interface NativeAdData {
        String getTitle();

        String getDesc();

        String getCallToAction();

        String getIconUrl();

        String getImageUrl();

        View getMeidaView();

        double getRating();

        String getPrice();

        String getStore();

        String getAdvertiser();

        void registerViewForInteraction(View container,
                                        List<View> clickableViews,
                                        InteractionListener listener);
    }

    /**
     * Filled once by parseNativeAd and then read by the app. Tracker lists are created lazily, so
     * they stay null when the response has none.
     */
    private class Data implements NativeAdData {
        private String title;
        private String desc;
        private String callToAction;
        private String iconUrl;
        private String imageUrl;
        private View mediaView;
        /**
         * Kept as raw text and converted to a number only in getRating.
         */
        private String rating;
        private String price;
        private String store;
        private String advertiser;

        private String vastTag;

        private ArrayList<String> clickTrackers;
        private ArrayList<String> impressionTrackers;

        private String clickUrl;
        private String fallbackUrl;

        /**
         * Created on the first registerViewForInteraction call; once it exists, later calls do
         * nothing.
         */
        private ViewInteractionTracker interactionTracker;

        private void addClickTracker(String clickUrl) {
            if (clickTrackers == null) {
                clickTrackers = new ArrayList<>();
            }
            clickTrackers.add(clickUrl);
        }

        private void addImpressionTracker(String impUrl) {
            if (impressionTrackers == null) {
                impressionTrackers = new ArrayList<>();
            }
            impressionTrackers.add(impUrl);
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDesc() {
            return desc;
        }

        @Override
        public String getCallToAction() {
            return callToAction;
        }

        @Override
        public String getIconUrl() {
            return iconUrl;
        }

        @Override
        public String getImageUrl() {
            return imageUrl;
        }

        @Override
        public View getMeidaView() {
            return mediaView;
        }

        @Override
        public double getRating() {
            // Trims and parses the text, so " 4.5" gives 4.5, while null or empty gives 0. Text
            // that is not a number makes Double.valueOf throw NumberFormatException to the caller.
            if (!TextUtils.isEmpty(rating)) {
                return Double.valueOf(rating.trim());
            }
            return 0;
        }

        @Override
        public String getPrice() {
            return price;
        }

        @Override
        public String getStore() {
            return store;
        }

        @Override
        public String getAdvertiser() {
            return advertiser;
        }

        @Override
        public void registerViewForInteraction(View container,
                                               List<View> clickableViews,
                                               final InteractionListener listener) {
            // Only the first registration takes effect; later calls with other views or listeners
            // are ignored.
            if (interactionTracker == null) {
                interactionTracker = new ViewInteractionTracker(context);
                // Impressions are tracked only when the container is a ViewGroup, while clicks are
                // registered for any container.
                if (container instanceof ViewGroup) {
                    interactionTracker.registerImpression((ViewGroup) container, new ImpressionListener() {
                        @Override
                        public void onImpression(boolean viewSufficientlyExposed) {
                            // Each report of sufficient exposure tells the listener first and then
                            // fires every impression tracker; reports of too little exposure, and
                            // onHide, do nothing.
                            if (viewSufficientlyExposed) {
                                if (listener != null) {
                                    listener.onImpression();
                                }
                                fireImpressionTrackers();
                            }
                        }

                        @Override
                        public void onHide() {
                        }
                    });
                }

                interactionTracker.registerClick(container, clickableViews, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClicked();
                        }
                        // The listener hears of the click before the URL is opened and the click
                        // trackers fire.
                        handleClick();
                    }
                });
            }
        }

        private void fireImpressionTrackers() {
            if (impressionTrackers != null && !impressionTrackers.isEmpty()) {
                for (String url : impressionTrackers) {
                    fireTracker(url);
                }
            }
        }

        /**
         * Opens clickUrl with the default handler; if that fails, the failure callback hands
         * fallbackUrl to a second handler whose outcome is only logged.
         */
        private void handleClick() {
            UrlHandler fallbackHandler = new UrlHandler.UrlHandlerBuilder().
                    setHandler(UrlHandler.DEFAULT_HANDLER).
                    setListener(new UrlHandler.UrlHandlerListener() {
                        @Override
                        public void urlHandlingSucceeded(String url, ClickResult clickResult) {
                            ExchangeLog.log(TAG, "clickFallback urlHandlingSucceeded");
                        }

                        @Override
                        public void urlHandlingFailed(String url, ClickResult clickResult) {
                            ExchangeLog.log(TAG, "clickFallback urlHandlingFailed");
                        }
                    }).build();
            UrlHandler urlHandler = new UrlHandler.UrlHandlerBuilder().
                    setHandler(UrlHandler.DEFAULT_HANDLER).
                    setListener(new UrlHandler.UrlHandlerListener() {
                        @Override
                        public void urlHandlingSucceeded(String url, ClickResult clickResult) {
                            ExchangeLog.log(TAG, "click urlHandlingSucceeded");
                        }

                        @Override
                        public void urlHandlingFailed(String url, ClickResult clickResult) {
                            ExchangeLog.log(TAG, "click urlHandlingFailed");
                            fallbackHandler.handleUrl(context, fallbackUrl);
                        }
                    }).build();
            urlHandler.handleUrl(context, clickUrl);

            // fire click trackers
            if (clickTrackers != null && !clickTrackers.isEmpty()) {
                // Click trackers fire right after handleUrl is called, without waiting for its
                // outcome.
                for (String url : clickTrackers) {
                    fireTracker(url);
                }
            }
        }

        private void fireTracker(String url) {
            // Hands only the URL to AdRequester.get; no response is read here.
            AdRequester.get(url, null, null);
        }
    }
}
