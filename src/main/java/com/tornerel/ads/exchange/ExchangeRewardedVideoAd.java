/*
 * Loads a rewarded VAST video from the exchange, caches its media file and later starts a
 * full-screen player for it, passing player events to the app's listener on the main thread. load
 * parses the first bid, and only a VAST ad type goes on to handleVastAd. That method gets the
 * VastAd from VastAdCache or a VastLoader and starts cacheVideo. The ad becomes ready only when
 * the media download succeeds. show then registers a forwarding listener in VastRewardRegistry
 * under the adm string, starts VastActivity and clears ready so the next load can run.
 */
package com.tornerel.ads.exchange;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tornerel.ads.exchange.core.AdTypeResolver;
import com.tornerel.ads.exchange.core.AdErrors;
import com.tornerel.ads.exchange.net.AdRequester;
import com.tornerel.ads.exchange.protocol.request.RequestBuilder;
import com.tornerel.ads.exchange.protocol.request.ExchangeConfig;
import com.tornerel.ads.exchange.protocol.response.item.AdResponseItem;
import com.tornerel.ads.exchange.protocol.response.AdResponseParser;
import com.tornerel.ads.exchange.util.ExchangeLog;
import com.tornerel.ads.exchange.inner.vast.VastActivity;
import com.tornerel.ads.exchange.inner.vast.media.VastMediaCache;
import com.tornerel.ads.exchange.inner.vast.VastAdCache;
import com.tornerel.ads.exchange.inner.vast.VastRewardRegistry;
import com.tornerel.ads.exchange.inner.vast.model.VastAd;
import com.tornerel.ads.exchange.inner.vast.model.VastLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeRewardedVideoAd {
    private final String TAG = "ExchangeRewardedVideoAd";

    private Context context;
    private float bidFloor;

    private Handler handler;

    private ExchangeRewardedVideoAdListener listener;
    /**
     * Forwarding listener handed to the player; created on the first show and reused by later
     * shows.
     */
    private ExchangeRewardedVideoAdListener rewardListener;

    private boolean loading;
    /**
     * True only between a successful media download and the next show; while set, load is ignored.
     */
    private boolean ready;
    private boolean destroyed;
    /**
     * Set by show and cleared when the player reports onAdClosed, so show is ignored in between.
     */
    private boolean showing;

    /**
     * Both are set by handleVastAd once a VastAd is obtained, and both are passed to VastActivity
     * by show.
     */
    private boolean vastLoaded;
    private String vastUrl;

    private int orientation = 1;

    public ExchangeRewardedVideoAd(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
    }

    public void setBidFloor(float bidFloor) {
        this.bidFloor = bidFloor;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setListener(ExchangeRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Returns without effect while loading, after destroy, or while a cached ad is still waiting
     * for show.
     */
    public void load() {
        if (loading) {
            return;
        }
        if (destroyed) {
            return;
        }
        if (ready) {
            return;
        }
        ExchangeLog.log(TAG, "loadAd");
        loading = true;
        AdRequester.request(ExchangeConfig.getBaseUrl(),
                ExchangeConfig.getApiKey(),
                RequestBuilder.buildRewarded(context, DspMob.getTagId(), DspMob.getTagId(), bidFloor),
                new AdRequester.AdRequestCallback() {
                    @Override
                    public void onSuccess(String response) {

                        try {
                            AdResponseItem item = AdResponseParser.parse(new JSONObject(response))
                                    .getSeat(0)
                                    .getBid(0);
                            String type = item.getType();
                            String adm = item.getAdm();
                            String adType = AdTypeResolver.resolve(type);
                            // Only VAST bids are handled; any other type just clears loading, with
                            // no listener callback.
                            if ("vast".equals(adType)) {
                                if (!TextUtils.isEmpty(adm)) {
                                    handleVastAd(adm);
                                } else {
                                    notifyAdFailedToLoad(ExchangeAdError.noFill("No Fill"));
                                }
                            } else {
                                loading = false;
                            }
                        } catch (JSONException e) {
                            // A malformed response is reported as no fill.
                            e.printStackTrace();
                            notifyAdFailedToLoad(ExchangeAdError.noFill("No Fill"));
                        }
                    }

                    @Override
                    public void onFail(int errorCode) {
                        loading = false;
                        notifyAdFailedToLoad(AdErrors.from(errorCode));
                    }
                });

    }

    /**
     * Does nothing unless ready, and calls made during playback are ignored through the showing
     * flag.
     */
    public void show() {
        if (showing) {
            return;
        }
        if (ready) {
            showing = true;
            ready = false;
            if (rewardListener == null) {
                rewardListener = new ExchangeRewardedVideoAdListener() {
                    @Override
                    public void onAdLoaded() {}

                    @Override
                    public void onAdFailedToLoad(ExchangeAdError error) {
                        // 前面已经触发过了
                    }

                    @Override
                    public void onAdShown() {
                        notifyAdShown();
                    }

                    @Override
                    public void onAdClicked() {
                        notifyAdClicked();
                    }

                    @Override
                    public void onAdClosed() {
                        // Clearing showing here is what lets a later show start once the player
                        // has closed.
                        showing = false;
                        notifyAdClosed();
                    }

                    @Override
                    public void onVideoStart() {
                        notifyVideoStarted();
                    }

                    @Override
                    public void onVideoCompleted() {
                        notifyVideoCompleted();
                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        notifyRewarded(rewardItem);
                    }
                };
            }
            ExchangeLog.log(TAG, "start VastActivity");
            // The listener is registered under the same string that VastActivity.launch receives.
            VastRewardRegistry.getInstance().register(vastUrl, rewardListener);
            VastActivity.launch(context, vastUrl, vastLoaded);
        }
    }

    public boolean isReady() {
        return ready;
    }

    private void notifyAdLoaded() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdLoaded();
                }
            });
        }
    }

    private void notifyAdShown() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdShown();
                }
            });
        }
    }

    private void notifyAdClicked() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdClicked();
                }
            });
        }
    }

    private void notifyAdClosed() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdClosed();
                }
            });
        }
    }

    /**
     * Unlike the other notify methods, this one also clears loading, so every failure path ends
     * the load.
     */
    private void notifyAdFailedToLoad(final ExchangeAdError error) {
        loading = false;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(error);
                }
            });
        }
    }

    private void notifyVideoStarted() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onVideoStart();
                }
            });
        }
    }

    private void notifyVideoCompleted() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onVideoCompleted();
                }
            });
        }
    }

    private void notifyRewarded(final RewardItem rewardItem) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewarded(rewardItem);
                }
            });
        }
    }

    /**
     * The download result sets the state: success sets ready and reports loaded, and failure
     * reports an internal error. loading is cleared in both cases.
     */
    private void cacheVideo(String mediaUrl) {
        ExchangeLog.log(TAG, "cache Video: " + mediaUrl);
        VastMediaCache.cache(context, mediaUrl, new VastMediaCache.VastMediaCacheListener() {
            @Override
            public void onComplete(boolean success) {
                if (success) {
                    ExchangeLog.log(TAG, "cache Video success");
                    ready = true;
                    notifyAdLoaded();
                } else {
                    ExchangeLog.log(TAG, "cache Video fail");
                    ready = false;
                    notifyAdFailedToLoad(ExchangeAdError.internalError("Video Download Failed"));
                }
                loading = false;
            }
        });
    }

    private void handleVastAd(String url) {
        // A VastAd cached under this adm string is reused; otherwise VastLoader builds one inline
        // and returns it to this method.
        VastAd vastAd = VastAdCache.getInstance().get(url);
        if (vastAd == null) {
            vastAd = new VastLoader(url, 1.0, 200, context).load(url, new ArrayList<>());
        }
        // vastLoaded and vastUrl are set for any non-null VastAd, even one without a media URL.
        // Only an ad with a media URL is put in the cache and downloaded.
        if (vastAd != null) {
            if (!TextUtils.isEmpty(vastAd.getMediaUrl())) {
                VastAdCache.getInstance().put(url, vastAd);
                cacheVideo(vastAd.getMediaUrl());
            }
            vastLoaded = true;
            vastUrl = url;
        }
        // These failures are reported at once, while the success path reports later from
        // cacheVideo.
        if (vastAd == null) {
            notifyAdFailedToLoad(ExchangeAdError.internalError("VAST is Null"));
        } else if (TextUtils.isEmpty(vastAd.getMediaUrl())) {
            notifyAdFailedToLoad(ExchangeAdError.internalError("VAST Media File is not video"));
        }
    }

    /**
     * Only stops future load calls; a download already started can still set ready.
     */
    public void destroy() {
        destroyed = true;
    }

    /**
     * Type and amount handed to onRewarded; both are fixed at construction.
     */
    public static class RewardItem {
        private String type;
        private int amount;

        public RewardItem(String type, int amount) {
            this.type = type;
            this.amount = amount;
        }

        public String getType() {
            return type;
        }

        public int getAmount() {
            return amount;
        }

        @Override
        public String toString() {
            return "RewardItem type is " + type + ", amount is " + amount;
        }
    }
}
