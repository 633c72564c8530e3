/*
 * Keeps up to adCount AdMob native ads cached in pendingAds and loads the missing ones one request
 * at a time on a background handler thread. setErrorEnabled posts message 0, which counts the
 * valid cached ads and posts message 2 with the shortfall. Each message 2 builds one request, and
 * that request's listener posts the next message 2 with the count reduced by one. Loaded install
 * or content ads are appended to pendingAds, and getAdData drains them from the front, dropping
 * invalid entries. The cancelled field marks a fill run in progress, so message 0 does nothing
 * while a run is active.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.PinkiePie;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.ToolStatsCore;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import org.json.JSONStringer;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AdmobNativeLoader extends BaseAdLoader implements android.os.Handler.Callback {

    private String adUnitId;
    private int adCount;
    private NativeAdOptions.Builder optionsBuilder;
    /**
     * Shared between the load callbacks and the callers of getAdData and getStatus. The
     * synchronized blocks lock on the list itself, which is the lock Collections.synchronizedList
     * uses, so multi-step scans and iteration stay atomic against the single adds.
     */
    final List<AdMobNativeAd> pendingAds = Collections.synchronizedList(new LinkedList<AdMobNativeAd>());
    Handler handler;
    /**
     * Elapsed-realtime stamp of the latest request; the listener subtracts it to report how long
     * the response took.
     */
    long lastRequestTime;

    static final String TAG = "if";

    public AdmobNativeLoader(Context context, int adType, long expiredtime, int length, String pid, String tag) {
        super(context, adType, expiredtime, tag);
        adCount = length;
        adUnitId = pid;
        optionsBuilder = new NativeAdOptions.Builder();
        optionsBuilder.setReturnUrlsForImageAssets(false);
        optionsBuilder.setImageOrientation(2);
        HandlerThread thread = new HandlerThread("adnative", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper(), this);
    }

    /**
     * Removes entries from the head until one is non-null and valid, so expired ads are thrown
     * away rather than returned. If the list runs out, the result is null and FAIL is reported;
     * otherwise OK is reported.
     */
    private NativeAd takeValidAd() {
        AdMobNativeAd validAd = null;
        synchronized (pendingAds) {
            while (pendingAds.size() > 0) {
                validAd = pendingAds.remove(0);
                if (null != validAd && validAd.isValid()) {
                    break;
                }
                validAd = null;
            }
        }

        Ads.reportAmgr(context, null == validAd ? "FAIL" : "OK", adType);
        return validAd;
    }

    @Override
    public final int getCount() {
        return adCount;
    }

    @Override
    public final Object getAdData() {
        return takeValidAd();
    }

    @Override
    public final void setErrorEnabled(boolean enabled) {
        super.setErrorEnabled(enabled);
        if (!AdConfig2.isEnabled(context)) {
            return;
        }
        this.loading = true;
        // Starts a fill run on the handler thread, with the loading flag already set before any
        // request goes out.
        handler.obtainMessage(0).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                // Collapses fill requests that queued up while this one waited into a single run.
                handler.removeMessages(0);
                if (cancelled) {
                    return true;
                }
                this.cancelled = true;
                // Shortfall between the target and the valid ads already cached. For example,
                // adCount 5 with 2 valid ads gives 3 requests to chain.
                int len = adCount - getStatus();
                if (len > 0) {
                    handler.obtainMessage(2, len, 0).sendToTarget();
                } else {
                    // The cache is already full, so the run ends at once and a later message 0 may
                    // start a new one.
                    this.cancelled = false;
                }
            }
            return true;
            case 2: {
                // Number of requests still to issue in this run, counting this one.
                final int count = msg.arg1;
                if (count > 0) //load admob native
                {
                    final AdMobNativeAd nativeAd = new AdMobNativeAd(context, adType, tag);
                    nativeAd.nativeListener = new NativeAdListener() {
                        // Click stats are sent only when the report level is at least 1. The event
                        // is a JSON object with key tctc, the ad type as sid, a timestamp, and the
                        // tag as itype when the tag is non-empty; any error while building it is
                        // swallowed.
                        @Override
                        public final void onAdClicked() {
                            // 上报点击统计
                            if (1 <= ReportConfig.getReportLevel(context)) {
                                ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
                                try {
                                    JSONStringer stringer = new JSONStringer().object().key("key").value("tctc").key("sid").value(adType)
                                            .key("ts").value(System.currentTimeMillis());
                                    if (!TextUtils.isEmpty(tag)) {
                                        stringer.key("itype").value(tag);
                                    }
                                    stringer.endObject();
                                    statsCore.reportEvent("admob", stringer.toString(), 0);
                                } catch (Exception ignored) {
                                }
                            }
                            if (internalCallback != null) {
                                internalCallback.onAdClick();
                            }
                        }

                        @Override
                        public final void onAdFailed(int error) {
                            Ads.reportAmeEvent(context, adType, error, SystemClock.elapsedRealtime() - lastRequestTime);
                            // A failure still advances the chain, so one failed request does not
                            // stop the rest. On the last request the run ends, and completed is
                            // set for any error code other than 200.
                            if (count > 1) {
                                handler.obtainMessage(2, count - 1, 0).sendToTarget();
                            } else {
                                cancelled = false;
                                if (error != 200) {
                                    completed = true;
                                }
                            }

                            if (!loaded && internalCallback != null) {
                                internalCallback.onAdError(new AdError(error, "No details msg from Admob"));
                            }
                        }

                        @Override
                        public final void onAdLoaded() {
                            // Success is reported with code 200 and the same latency measure, and
                            // the chain then continues exactly as it does on failure.
                            Ads.reportAmeEvent(context, adType, 200, SystemClock.elapsedRealtime() - lastRequestTime);
                            if (count > 1) {
                                handler.obtainMessage(2, count - 1, 0).sendToTarget();
                            } else {
                                cancelled = false;
                            }
                        }
                    };

                    // Both install and content formats are accepted. Whichever arrives is wrapped
                    // in an AdHolder on the same nativeAd and appended under the list lock.
                    AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
                    builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public final void onAppInstallAdLoaded(NativeAppInstallAd installAd) {
                            if (null != installAd) {
                                synchronized (pendingAds) {
                                    nativeAd.setNativeAdData(new AdHolder(installAd));
                                    pendingAds.add(nativeAd);
                                }
                            }
                        }
                    });
                    builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public final void onContentAdLoaded(NativeContentAd contentAd) {
                            if (null != contentAd) {
                                synchronized (pendingAds) {
                                    nativeAd.setNativeAdData(new AdHolder(contentAd));
                                    pendingAds.add(nativeAd);
                                }
                            }
                        }
                    });
                    AdLoader loader = builder.withAdListener(nativeAd).withNativeAdOptions(optionsBuilder.build()).build();
                    if (null != loader) {
                        // The run stays marked busy, and the request time is stamped, only when a
                        // loader was built.
                        this.cancelled = true;
                        new AdRequest.Builder().build();
                        PinkiePie.DianePie();
                        lastRequestTime = SystemClock.elapsedRealtime();
                    }
                } else {
                    // A zero count ends the run.
                    this.cancelled = false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final int getStatus() {
        // Counts valid entries and removes invalid or null ones along the way, so counting also
        // prunes the cache; message 0 uses this count to size each fill run.
        synchronized (pendingAds) {
            int statu = 0;
            for (Iterator<AdMobNativeAd> iterator = pendingAds.iterator(); iterator.hasNext(); ) {
                AdMobNativeAd ad = iterator.next();
                if (null == ad || !ad.isValid()) {
                    iterator.remove();
                    continue;
                }
                statu++;
            }
            return statu;
        }
    }
}
