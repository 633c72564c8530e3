/*
 * Fetches batches of Facebook native ads through a NativeAdsManager and keeps them in a
 * synchronized cache. setErrorEnabled creates the manager on first use and starts a request only
 * when none is pending and no valid ads are cached. When ads arrive, the listener wraps each one
 * and adds it to the cache, up to maxAdCount minus the valid ads already there, then reports the
 * request time. getAdData hands out the valid cached ads and empties the cache. The inherited
 * cancelled flag is set while a request is pending and cleared by both listener callbacks.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.SystemClock;

import com.PinkiePie;
import com.facebook.ads.NativeAdsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FacebookNativeLoader extends AbstractAdLoader {
    private static final String TAG = "ct";
    NativeAdsManager adsManager;
    /**
     * The synchronized list guards single calls only. Each iteration therefore also locks the
     * list, as every method here does.
     */
    private List<com.duapps.ad.entity.strategy.NativeAd> cachedAds = Collections.synchronizedList(new ArrayList());
    /**
     * Held in elapsedRealtime milliseconds and used to measure how long each request took.
     */
    private long lastRequestTime;
    private int maxAdCount;
    private String placementId;
    private int refreshCount;
    private NativeAdsManager.Listener adsListener = new NativeAdsManager.Listener() {
        FacebookNativeAd fbAd = null;

        // Clearing cancelled allows the next setErrorEnabled call to issue a new request. The
        // error code and duration are then reported.
        public final void onAdError(com.facebook.ads.AdError adError) {
            FacebookNativeLoader.this.completed = true;
            FacebookNativeLoader.this.cancelled = false;
            Ads.reportFbe(FacebookNativeLoader.this.context, FacebookNativeLoader.this.adType, adError.getErrorCode(), SystemClock.elapsedRealtime() - FacebookNativeLoader.this.lastRequestTime);
        }

        public final void onAdsLoaded() {
            int i;
            // Holds the next allowed report time in epoch seconds. After a report it is pushed
            // 86400 s ahead, so the placement is reported at most once a day. For example, a
            // report at 1000 stores 87400, and loads before that skip the report.
            int lsLocked = CastEventLog.getLastReportTime(FacebookNativeLoader.this.context);
            Lock lock = new ReentrantLock();
            try {
                lock.lock();
                int currentTime = (int) (System.currentTimeMillis() / 1000);
                if (!(FacebookNativeLoader.this.placementId == null || currentTime <= lsLocked)) {
                    AdEventReporter.reportPlacement(FacebookNativeLoader.this.context, FacebookNativeLoader.this.adType, FacebookNativeLoader.this.placementId, FacebookNativeLoader.this.tag);
                    CastEventLog.setLastReportTime(FacebookNativeLoader.this.context, currentTime + 86400);
                }
            } finally {
                lock.unlock();
            }
            long time = System.currentTimeMillis();
            // Every wrapped ad shares one timestamp, so a batch expires together. The HashSet
            // drops ads whose titles match: of three ads where two share a title, two are kept.
            int uniqueNativeAdCount = FacebookNativeLoader.this.adsManager.getUniqueNativeAdCount();
            // getStatus counts only valid cached ads. For example, maxAdCount 10 with 3 valid ads
            // cached leaves room for 7 more.
            int remaining = FacebookNativeLoader.this.maxAdCount - FacebookNativeLoader.this.getStatus();
            Set<com.duapps.ad.entity.strategy.NativeAd> fbAdList = new HashSet(uniqueNativeAdCount);
            for (i = 0; i < uniqueNativeAdCount; i++) {
                this.fbAd = new FacebookNativeAd(FacebookNativeLoader.this.adsManager.nextNativeAd(), FacebookNativeLoader.this.context, FacebookNativeLoader.this.adType, time);
                fbAdList.add(this.fbAd);
            }
            synchronized (FacebookNativeLoader.this.cachedAds) {
                Iterator<com.duapps.ad.entity.strategy.NativeAd> it = fbAdList.iterator();
                i = 0;
                // Once the remaining room is used up, the rest of the batch is dropped.
                while (it.hasNext() && i < remaining) {
                    com.duapps.ad.entity.strategy.NativeAd fbNativeAd = (com.duapps.ad.entity.strategy.NativeAd) it.next();
                    if (fbNativeAd == null) {
                        it.remove();
                    } else {
                        FacebookNativeLoader.this.cachedAds.add(fbNativeAd);
                        String str = FacebookNativeLoader.TAG;
                        new StringBuilder().append(fbNativeAd.getAdTitle()).append("  has arrival.");
                        i++;
                    }
                }
            }
            // A success is reported with code 200 and the request duration.
            Ads.reportFbe(FacebookNativeLoader.this.context, FacebookNativeLoader.this.adType, 200, SystemClock.elapsedRealtime() - FacebookNativeLoader.this.lastRequestTime);
            String str2 = FacebookNativeLoader.TAG;
            new StringBuilder("FB on ads loaded:").append(FacebookNativeLoader.this.refreshCount);
            // Clears the pending flag so a later setErrorEnabled can request again.
            FacebookNativeLoader.this.cancelled = false;
        }
    };

    /**
     * maxAdCount is clamped to 1..10, and anything outside that range becomes 10. For example, 25
     * or 0 becomes 10, while 4 stays 4. The placement id is looked up from the placement number.
     */
    private FacebookNativeLoader(Context context, int i, long j, int maxAdCount) {
        super(context, i, j);
        this.internalCallback = null;
        if (maxAdCount > 10 || maxAdCount <= 0) {
            this.maxAdCount = 10;
        } else {
            this.maxAdCount = maxAdCount;
        }
        this.placementId = CastEventManager.getInstance(this.context).getPlacementId(i);
        this.priority = 1;
    }

    /**
     * The byte argument is ignored.
     */
    public FacebookNativeLoader(Context context, int i, long j, int maxAdCount, byte b) {
        this(context, i, j, maxAdCount);
    }

    /**
     * Copies out the valid ads and then clears the whole cache. Each ad is therefore handed out
     * once, and expired ones are discarded. The result is reported as OK, or as FAIL when the list
     * is empty.
     */
    private List<com.duapps.ad.entity.strategy.NativeAd> collectValidAds() {
        List<com.duapps.ad.entity.strategy.NativeAd> list = new ArrayList();
        synchronized (this.cachedAds) {
            Iterator<com.duapps.ad.entity.strategy.NativeAd> it = this.cachedAds.iterator();
            while (it.hasNext()) {
                com.duapps.ad.entity.strategy.NativeAd fbNativeAd = it.next();
                if (fbNativeAd == null) {
                    it.remove();
                } else if (fbNativeAd.isValid()) {
                    list.add(fbNativeAd);
                } else {
                    it.remove();
                }
            }
            this.cachedAds.clear();
        }
        Ads.reportFbgr(this.context, list.size() == 0 ? "FAIL" : "OK", this.adType);
        return list;
    }

    @Override
    public final Object getAdData() {
        return collectValidAds();
    }

    /**
     * Only empties the cache. Requests are started by setErrorEnabled.
     */
    @Override
    public final void load() {
        synchronized (this.cachedAds) {
            this.cachedAds.clear();
        }
    }

    @Override
    public final void setErrorEnabled(boolean enabled) {
        super.setErrorEnabled(enabled);
        // Nothing is requested while the network is unavailable.
        if (AdConfig2.isNetworkAvailable(this.context)) {
            if (this.adsManager == null) {
                this.adsManager = new NativeAdsManager(this.context, this.placementId, this.maxAdCount);
                this.adsManager.setListener(this.adsListener);
            }
            // A new request starts only when none is pending and no valid ad is cached.
            if (!this.cancelled && getStatus() <= 0) {
                this.refreshCount++;
                new StringBuilder("refresh in FB :").append(this.refreshCount);
                this.completed = false;
                // Taken before the request so the listener can compute its duration.
                this.lastRequestTime = SystemClock.elapsedRealtime();
                NativeAdsManager manager = this.adsManager;
                PinkiePie.DianePie();
                // Marks the request as pending until onAdError or onAdsLoaded clears it.
                this.cancelled = true;
                this.loading = true;
                return;
            }
            return;
        }
        new StringBuilder("network error && sid = ").append(this.adType);
    }

    @Override
    public final int getStatus() {
        int size;
        List list = this.cachedAds;
        // An empty cache returns 0 without locking. Otherwise nulls are removed while counting,
        // and expired entries stay until collectValidAds drops them.
        if (list == null || this.cachedAds.size() <= 0) {
            size = 0;
        } else {
            synchronized (this.cachedAds) {
                size = 0;
                Iterator<com.duapps.ad.entity.strategy.NativeAd> it = this.cachedAds.iterator();
                while (it.hasNext()) {
                    com.duapps.ad.entity.strategy.NativeAd fbNativeAd = it.next();
                    if (fbNativeAd == null) {
                        it.remove();
                    } else if (fbNativeAd.isValid()) {
                        size++;
                    }
                }
            }
        }
        return size;
    }
}
