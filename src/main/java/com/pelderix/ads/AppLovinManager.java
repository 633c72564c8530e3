/*
 * Starts the AppLovin SDK with the key stored under "7". For each placement enabled for that
 * network, it creates an incentivized interstitial and preloads by placement type. Type 4
 * interstitials are requested from the ad service, and the received ads are queued per zone key
 * until pollAd takes them out. The queue map is shared between the SDK's load callbacks and
 * callers, so cacheAd and pollAd are both synchronized on the class.
 */
package com.pelderix.ads;

import android.content.Context;

import com.PinkiePie;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class AppLovinManager {

    /**
     * Maps a zone key to the ads received for it, oldest first; cacheAd creates each queue the
     * first time an ad arrives for its key.
     */
    private static final Map<String, Queue<AppLovinAd>> adQueues = new HashMap<>();

    public static void initialize(Context context, ShellConfig shellConfig) {
        AdLog.log("init Applovin");
        AppLovinSdk applovinSDKInstance = AppLovinSdk.getInstance(
                shellConfig.getAppKeys().get("7"),
                new AppLovinSdkSettings(context.getApplicationContext()),
                context.getApplicationContext());
        // A null instance ends initialization before any placement is processed.
        if(applovinSDKInstance == null){
            AdLog.log("empty lovin");
            return;
        }
        applovinSDKInstance.initializeSdk();

        Collection<AdConfig2> values = shellConfig.getPlacements().values();
        for (AdConfig2 adConfig : values
                ) {
            final Settings settings = adConfig.getNetworkSettings().get("7");
            // As for the other networks, missing "7" settings or a status of 0 skip the placement.
            if (settings!=null&&settings.getStatus()!=0){
                AdLog.log("placementId:"+adConfig.getPlacementId()+"---type:"+adConfig.getType());
                AppLovinIncentivizedInterstitial.create(settings.getKey(),applovinSDKInstance);
                if (adConfig.getType()==2)
                {
                    PinkiePie.DianePie();
                    AdLog.log( "applovin preload video");
                }
                if (adConfig.getType() == 4) {
                    AdLog.log( "applovin preload INTERSTITIAL");
                    // The zone key from settings.getKey() is used both to request the ad and to
                    // key its queue, so pollAd must be given that key, not the placement ID.
                    applovinSDKInstance.getAdService().loadNextAdForZoneId(settings.getKey(),new AppLovinAdLoadListener() {
                        @Override
                        public void adReceived(AppLovinAd ad)
                        {
                            cacheAd(ad,settings.getKey());
                        }

                        @Override
                        public void failedToReceiveAd(final int code)
                        {
                            // A failed load is only logged and not retried, so that zone's queue
                            // gets nothing from this request.
                            AdLog.log("applovin Interstitial failed to load with error: " + code);
                        }
                    });
                }

            }
        }
    }

    public static synchronized AppLovinAd pollAd(String placementId) {
        Queue<AppLovinAd> adQueue = adQueues.get(placementId);
        // Returns null when no ad has been cached for the key or its queue is drained; each ad is
        // handed out once, in arrival order.
        return adQueue != null && !adQueue.isEmpty() ? adQueue.poll() : null;
    }

    private synchronized static void cacheAd(AppLovinAd ad, String placementId) {
        Queue<AppLovinAd> adQueue = adQueues.get(placementId);
        // The first ad for a key creates and registers its queue.
        if (adQueue == null) {
            adQueue = new LinkedList<>();
            adQueues.put(placementId, adQueue);
        }
        adQueue.offer(ad);
    }

}
