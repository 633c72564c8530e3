/*
 * Fetches offer-wall ad data through loadCallback, keeps the results as NativeAdWrapper items in
 * nativeAds and tells an AdListListener on the main thread. onResponse keeps ads whose app is not
 * installed or whose status is 2, runs them through AdFilter and replaces nativeAds with the
 * result, or reports and signals an error when nothing is left. A local broadcast receiver
 * registered in the constructor removes ads whose cache pre-parse result was not 1.
 * collectReadyAds returns ads that have data and sends the type-2 ones to AdCacheManager. Every
 * method here that reads or changes nativeAds locks on the list itself.
 */
package com.duapps.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.duapps.ad.entity.strategy.NativeAd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Offerwall广告加载器
 */
public class OfferWallLoader {
    static final String TAG = "eh";
    /**
     * 加载状态
     */
    public boolean loading;
    /**
     * 加载完成
     */
    public boolean loaded;
    /**
     * 广告源数据
     */
    public AdResponse adData;
    /**
     * The list object is the lock for every access, so replacing it with a new list would split
     * the locking.
     */
    public List<NativeAd> nativeAds = new ArrayList<>();
    // 返回处理
    public AdLoadCallback<AdResponse> loadCallback = new AdLoadCallback<AdResponse>() {
        @Override
        public final void onLoadStart() {
            loading = true;
        }

        @Override
        public final void onResponse(int statusCode, AdResponse adResponse) {
            // loaded becomes true on any response, including a non-200 one, which returns without
            // changing data or calling the listener.
            loading = false;
            AdResponse adResponse2 = adResponse;
            loaded = true;
            if (statusCode != 200) {
                return;
            }
            adData = adResponse2;
            List<AdData> candidates = new ArrayList<AdData>();
            for (AdData ad : adResponse2.ads) {
                // 跳过已安装且状态不为2的应用
                if (!AdConfig2.isAppInstalled(context, ad.packageName) || ad.status == 2) {
                    candidates.add(ad);
                }
            }
            // Existing ads survive an empty result: only a non-empty filtered batch clears and
            // replaces them.
            final List<AdData> filter = AdFilter.filter(context, candidates);
            synchronized (nativeAds) {
                if (filter.size() > 0) {
                    nativeAds.clear();
                    for (AdData ad : filter) {
                        nativeAds.add(new NativeAdWrapper(context, ad, null, "offerwall"));
                    }
                } else {
                    // An empty batch is reported with this loader's type before the listener gets
                    // onAdsError.
                    Ads.reportDln(context, type);
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (listener != null) {
                                listener.onAdsError();
                            }
                        }
                    });
                    return;
                }
            }
            // Listener calls are posted to the main-thread handler, and the null check is made
            // when the runnable runs.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (listener != null) {
                        String str = TAG;
                        new StringBuilder("Download ads poll data... , size:").append(getAdCount());
                        listener.onAdsArrival();
                    }
                }
            });
        }

        @Override
        public final void onError(int i, String str) {
            // Unlike onResponse, this leaves loaded unchanged.
            loading = false;
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (listener != null) {
                        listener.onAdsError();
                    }
                }
            });
        }
    };
    public int type;
    public Context context;
    Handler handler;
    public AdListListener listener;
    public BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            long adId;
            if ("action_notify_preparse_cache_result".equals(intent.getAction())) {
                // A missing ad id reads as -1, and a missing result type as 0.
                adId = intent.getLongExtra("ad_id", -1L);
                int resultType = intent.getIntExtra("parse_result_type", 0);
                synchronized (nativeAds) {
                    if (nativeAds != null && nativeAds.size() > 0) {
                        Iterator<NativeAd> it = nativeAds.iterator();
                        while (it.hasNext()) {
                            // Each entry's real data is cast to AdData; an entry is removed when
                            // its id matches and the result type is not 1. The iterator's remove
                            // keeps the loop valid while deleting.
                            if (((AdData) it.next().getRealData()).adId == adId && resultType != 1) {
                                it.remove();
                            }
                        }
                    }
                }
            }
        }
    };

    public OfferWallLoader(int type, Context context, AdListListener adListListener) {
        this.type = type;
        this.context = context;
        listener = adListListener;
        // Bound to the main looper whatever thread builds the loader.
        handler = new Handler(Looper.getMainLooper());
        // A failed registration is swallowed, and the loader then runs without pruning by
        // broadcast.
        try {
            LocalBroadcastManager.getInstance(this.context).registerReceiver(resultReceiver, new IntentFilter("action_notify_preparse_cache_result"));
        } catch (Exception e) {
        }
    }

    /**
     * Install state is checked again on each call, so the count falls if an app is installed after
     * loading; only wrappers with data are counted.
     */
    public final int getAdCount() {
        synchronized (nativeAds) {
            int i = 0;
            for (NativeAd ad : nativeAds) {
                if (ad instanceof NativeAdWrapper) {
                    AdData adData = ((NativeAdWrapper) ad).adData;
                    if (adData != null) {
                        if (!AdConfig2.isAppInstalled(context, adData.packageName) || adData.status == 2) {
                            i++;
                        }
                    }
                }
            }
            return i;
        }
    }

    /**
     * 返回有数据的广告，并缓存类型为2的广告
     */
    public final List<NativeAd> collectReadyAds() {
        // Entries without data are skipped; type-2 data is cached in one batch while the lock is
        // still held.
        List<NativeAd> readyAds = new ArrayList<NativeAd>();
        synchronized (nativeAds) {
            List<AdData> adsToCache = new ArrayList<AdData>();
            for (NativeAd ad : nativeAds) {
                AdData adData = (AdData) ad.getRealData();
                if (adData != null && adData.type == 2) {
                    adsToCache.add(adData);
                }
                if (adData != null) {
                    readyAds.add(ad);
                }
            }
            if (adsToCache.size() > 0) {
                AdCacheManager.getInstance(context).cacheAds(adsToCache);
            }
        }
        return readyAds;
    }
}
