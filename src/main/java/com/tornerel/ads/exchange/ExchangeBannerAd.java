/*
 * Shows a banner ad inside a FrameLayout: request() posts a banner bid request, picks an HTML or
 * VAST renderer from the type of the first returned item, and renderAd places the rendered view at
 * the configured size. The requesting and destroyed flags gate new requests, loaded decides
 * whether a failed request still schedules a refresh, and hidden makes the 30-second refresh loop
 * wait while the ad is closed. Listener callbacks and refresh timers are posted to a main-looper
 * handler, which destroy() clears. On screen, the view is placed and hidden through the shared
 * BannerController singleton.
 */
package com.tornerel.ads.exchange;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tornerel.ads.exchange.core.AdErrors;
import com.tornerel.ads.exchange.core.AdTypeResolver;
import com.tornerel.ads.exchange.http.AdRequester;
import com.tornerel.ads.exchange.rtb.request.ExchangeConfig;
import com.tornerel.ads.exchange.rtb.request.RequestBuilder;
import com.tornerel.ads.exchange.rtb.response.item.AdResponseItem;
import com.tornerel.ads.exchange.rtb.response.AdResponseParser;
import com.tornerel.ads.exchange.inner.banner.BannerController;
import com.tornerel.ads.exchange.inner.banner.BannerRenderer;
import com.tornerel.ads.exchange.inner.banner.HtmlBannerRenderer;
import com.tornerel.ads.exchange.inner.banner.VastBannerRenderer;
import com.tornerel.ads.exchange.inner.common.AdContainer;
import com.tornerel.ads.exchange.inner.common.ViewCleaner;
import com.tornerel.ads.exchange.util.ExchangeLog;
import com.tornerel.ads.exchange.util.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeBannerAd extends FrameLayout {

    private final String tag = "ExchangeBannerAd";
    /**
     * context holds the application context used for requests and dp conversion, while activity
     * keeps the context passed in, which renderers and BannerController need.
     */
    private Context context;
    private Activity activity;
    private AdSize adSize;
    private float bidFloor;
    private Handler handler;
    /**
     * True from request() until the ad server callback has been handled; while set, further
     * request() calls are dropped.
     */
    private boolean requesting;
    private boolean destroyed;
    /**
     * Set when the rendered ad reports it was closed and cleared when it is shown; a pending
     * refresh that finds it set waits another 30 seconds instead of requesting.
     */
    private boolean hidden;
    /**
     * Set when a renderer reports a load and cleared when one reports a load failure; a failed
     * request schedules a new attempt only while it is true.
     */
    private boolean loaded;
    private AdContainer adContainer;
    private ExchangeAdListener listener;
    private String bannerHtml;

    public ExchangeBannerAd(Context context) {
        this(context, null);
    }

    public ExchangeBannerAd(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ExchangeBannerAd(Context context, AttributeSet attrs, int defStyleAttr) {
        // The passed context must be an Activity, because it is cast below and a
        // ClassCastException is thrown otherwise; the view itself is built on the application
        // context.
        super(context.getApplicationContext(), attrs, defStyleAttr);
        this.context = context.getApplicationContext();
        this.activity = (Activity) context;
        // Default Ad Size
        this.adSize = AdSize.Banner_320_50;
        // Requests bid with this floor until setBidFloor is called.
        this.bidFloor = 0.05f;
        // Main-looper handler, so listener callbacks and refresh timers run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setBidFloor(float bidFloor) {
        this.bidFloor = bidFloor;
    }

    public void show(int positionX, int positionY) {
        // Attaches this view to the shared controller with the Activity from the constructor
        // before positioning it.
        BannerController controller = BannerController.getInstance();
        controller.attach(activity, this);
        controller.show(positionX, positionY);
    }

    public void hide() {
        BannerController controller = BannerController.getInstance();
        controller.hide();
    }

    public void setListener(ExchangeAdListener listener) {
        this.listener = listener;
    }

    public String getBannerHtml() {
        return bannerHtml;
    }

    public View getAdView() {
        return this;
    }

    public void request() {
        // Auto-refresh also enters here, so it too is dropped while a request is in flight or
        // after destroy().
        if (requesting || destroyed) {
            return;
        }
        requesting = true;
        loadAd(ExchangeConfig.getUrl());
    }

    /**
     * Each notify method does nothing without a listener and otherwise posts the callback to the
     * main-looper handler, so it is delivered later even when called on the main thread.
     */
    private void notifyFailed(final ExchangeAdError error) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(error);
                }
            });
        }
    }

    private void notifyLoaded() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdLoaded();
                }
            });
        }
    }

    private void notifyClicked() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdClicked();
                }
            });
        }
    }

    private void notifyShown() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdShown();
                }
            });
        }
    }

    private void notifyClosed() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdClosed();
                }
            });
        }
    }

    private void loadAd(final String url) {
        try {
            // The request is built from the bid floor and ad size at call time; changing either
            // afterwards affects only later requests.
            AdRequester.post(url, ExchangeConfig.getPostUrl(), RequestBuilder.buildBanner(context, DspMob.getTagId(), DspMob.getTagId(), bidFloor, adSize),
                    new AdRequester.AdRequestCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                ExchangeLog.log("Dsp", "Banner Result: " + resultJson);
                                // Only the first item of the first group is used; any further bids
                                // in the response are ignored.
                                AdResponseItem item = AdResponseParser.parse(resultJson).getGroup(0).getItem(0);
                                String type = item.getType();
                                String data = item.getContent();
                                if (!TextUtils.isEmpty(data)) {
                                    BannerRenderer renderer = null;
                                    // Type names are normalised by AdTypeResolver before
                                    // comparison, and only html and vast get a renderer; any other
                                    // type is reported as a failure.
                                    type = AdTypeResolver.resolve(type);
                                    if ("html".equals(type)) {
                                        renderer = new HtmlBannerRenderer(activity);
                                    } else if ("vast".equals(type)) {
                                        renderer = new VastBannerRenderer(activity);
                                    }
                                    if (renderer == null) {
                                        notifyFailed(AdErrors.fromCode(204));
                                    } else {
                                        renderAd(renderer, data);
                                    }
                                } else {
                                    // Empty content counts as no fill; a new attempt is scheduled
                                    // only if an earlier ad loaded.
                                    notifyFailed(AdErrors.fromCode(204));
                                    refreshIfLoaded();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                notifyFailed(ExchangeAdError.internalError("Parse Result Exception"));
                                refreshIfLoaded();
                            }
                            // Cleared only after the response is handled, so request() calls made
                            // meanwhile are dropped.
                            requesting = false;
                        }

                        @Override
                        public void onFail(int errorCode) {
                            // A transport failure is mapped through AdErrors, and a retry is
                            // scheduled 30 seconds later only if an ad had already loaded.
                            requesting = false;
                            notifyFailed(AdErrors.fromCode(errorCode));
                            refreshIfLoaded();
                        }
                    });
        } catch (Exception | Error e) {
            e.printStackTrace();
            notifyFailed(ExchangeAdError.internalError("RequestImpl Exception"));
        }
    }

    private void renderAd(final BannerRenderer renderer, String data) {
        // Show Ad Need Run On Main Thread

        new android.os.Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is set before render() so events raised during rendering
                        // are forwarded; it maps renderer events onto this view's flags and
                        // listener.
                        renderer.setListener(new ExchangeAdListener() {
                            @Override
                            public void onAdLoaded() {
                                loaded = true;
                                notifyLoaded();
                            }

                            @Override
                            public void onAdShown() {
                                // Each show of the ad starts a 30-second refresh timer.
                                notifyShown();
                                hidden = false;
                                scheduleRefresh();
                            }

                            @Override
                            public void onAdClicked() {
                                notifyClicked();
                            }

                            @Override
                            public void onAdClosed() {
                                notifyClosed();
                                // Keeps the refresh loop waiting until the ad is shown again.
                                hidden = true;
                            }

                            @Override
                            public void onAdFailedToLoad(ExchangeAdError error) {
                                loaded = false;
                                notifyFailed(error);
                            }
                        });
                        View adView = renderer.render(data);
                        // The new ad replaces any previous one, so only one ad view remains inside
                        // this layout.
                        removeAllViews();
                        // AdSize gives dp, converted to pixels here; addView creates FrameLayout
                        // params, whose gravity is then set to centre.
                        addView(adView, ViewUtils.dpToPx(context, adSize.getWidth()),
                                ViewUtils.dpToPx(context, adSize.getHeight()));
                        // Gravity Center
                        LayoutParams layoutParams = (LayoutParams) adView.getLayoutParams();
                        layoutParams.gravity = Gravity.CENTER;

                    }
                });
    }

    private void refreshIfLoaded() {
        if (loaded) {
            scheduleRefresh();
        }
    }

    private void scheduleRefresh() {
        // Example: shown at 0 s and closed at 10 s, the check at 30 s finds hidden set and
        // re-posts for 60 s; once shown again, the next check calls request(), which still ignores
        // it during a running request or after destroy().
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hidden) {
                    ExchangeLog.log(tag, "Auto Request");
                    request();
                } else {
                    ExchangeLog.log(tag, "Auto Request Delay When Hidden");
                    scheduleRefresh();
                }
            }
        }, 30 * 1000);

    }

    public void destroy() {
        // Set first so any request() reached after this is dropped; removing all handler callbacks
        // cancels pending refreshes and undelivered listener posts.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (adContainer != null) {
            adContainer.destroy();
        }
        removeAllViews();
        ViewCleaner.clean(this);
    }
}
