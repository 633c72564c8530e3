/*
 * Loads a full-screen ad through one bid request and hands the response to an HTML or a VAST
 * interstitial delegate, chosen by the resolved type of the first item. vastLatest records which
 * delegate the last successful response created, so show() can prefer it, and requesting stops a
 * second request() while one is in flight. The listener is passed to each delegate, which reports
 * load, show and click events itself.
 */
package com.tornerel.ads.exchange;

import android.content.Context;

import com.tornerel.ads.exchange.core.AdErrors;
import com.tornerel.ads.exchange.core.AdTypeResolver;
import com.tornerel.ads.exchange.http.AdRequester;
import com.tornerel.ads.exchange.rtb.request.ExchangeConfig;
import com.tornerel.ads.exchange.rtb.request.RequestBuilder;
import com.tornerel.ads.exchange.rtb.response.item.AdResponseItem;
import com.tornerel.ads.exchange.rtb.response.AdResponseParser;
import com.tornerel.ads.exchange.inner.interstitial.vast.VastInterstitialAd;
import com.tornerel.ads.exchange.inner.interstitial.html.HtmlInterstitialAd;

import org.json.JSONObject;

public class ExchangeInterstitialAd {

    private final String tag = "ExchangeInterstitialAd";
    private boolean requesting;
    private Context context;
    private float bidFloor;
    /**
     * Chooses the delegate for requestOld(); the POST path picks by response type instead.
     */
    private boolean useVast;
    /**
     * True when the newest delegate created from a response is the VAST one; requestOld() clears
     * it on the HTML path.
     */
    private boolean vastLatest;
    private HtmlInterstitialAd htmlAd;
    private VastInterstitialAd vastAd;
    private ExchangeAdListener listener;

    public ExchangeInterstitialAd(Context context) {
        this.context = context.getApplicationContext();
        this.bidFloor = 0.05f;
    }

    public void setBidFloor(float bidFloor) {
        this.bidFloor = bidFloor;
    }

    public void setListener(ExchangeAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        // True if either delegate reports ready, including one kept from an earlier load.
        return (htmlAd != null && htmlAd.isReady()) || (vastAd != null && vastAd.isReady());
    }

    public void requestOld() {
        // Reuses an existing delegate and lets it load itself; bid floor and listener are applied
        // only when the delegate is first created.
        if (!useVast) {
            if (htmlAd == null) {
                htmlAd = new HtmlInterstitialAd(context);
                htmlAd.setBidFloor(bidFloor);
                htmlAd.setListener(listener);
            }
            vastLatest = false;
            htmlAd.load();
        } else {
            if (vastAd == null) {
                vastAd = new VastInterstitialAd(context);
                vastAd.setBidFloor(bidFloor);
                vastAd.setListener(listener);
            }
            vastAd.load();
        }
    }

    public void request() {
        // Guards only this entry point; calling requestWithPost() directly sends another request
        // even while one is running.
        if (requesting) {
            return;
        }
        requesting = true;
        requestWithPost();
    }

    public void requestWithPost() {
        final String url = ExchangeConfig.getUrl();
        AdRequester.post(url, ExchangeConfig.getPostUrl(),
                RequestBuilder.buildInterstitial(context, DspMob.getTagId(), DspMob.getTagId(), bidFloor),
                new AdRequester.AdRequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            // Any exception here, including one from a missing group or item, is
                            // caught below and reported as an internal error.
                            AdResponseItem item = AdResponseParser.parse(resultJson).getGroup(0).getItem(0);
                            String data = item.getContent();
                            String type = item.getType();
                            type = AdTypeResolver.resolve(type);
                            if ("html".equals(type)) {
                                vastLatest = false;
                                // Each successful response builds a fresh delegate that replaces
                                // the field and loads the returned markup directly.
                                htmlAd = new HtmlInterstitialAd(context);
                                htmlAd.setListener(listener);
                                htmlAd.loadAd(data);
                            } else if ("vast".equals(type)) {
                                vastLatest = true;
                                vastAd = new VastInterstitialAd(context);
                                vastAd.setListener(listener);
                                vastAd.loadAd(data);
                            } else {
                                listener.onAdFailedToLoad(AdErrors.fromCode(204));
                            }
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                            listener.onAdFailedToLoad(ExchangeAdError.internalError("Parse Http Result Exception"));
                        }
                        // Cleared after handling, whatever the outcome.
                        requesting = false;
                    }

                    @Override
                    public void onFail(int errorCode) {
                        requesting = false;
                        listener.onAdFailedToLoad(AdErrors.fromCode(errorCode));
                    }
                });
    }

    /**
     * The VAST delegate wins when it came from the latest load and is ready; otherwise HTML wins
     * when both delegates exist.
     */
    public void show() {
        if (vastLatest && vastAd != null && vastAd.isReady()) {
            vastAd.show();
        } else if (htmlAd != null) {
            htmlAd.show();
        } else if (vastAd != null) {
            vastAd.show();
        }
    }

    public void destroy() {
        if (htmlAd != null) {
            htmlAd.destroy();
        }
        if (vastAd != null) {
            vastAd.destroy();
        }
    }
}
