/*
 * Adapts the Mintegral SDK to the united ad provider contract. onApplicationCreate initialises the
 * SDK and preloads two units, and the first onActivityCreate builds an interstitial picture
 * handler, an interstitial video handler and four rewarded video handlers keyed by level. Each
 * load or show call installs a fresh listener holding the caller's callback on the matching
 * handler, then loads or shows. Most listeners clear that callback after a final result so the
 * caller hears it once. Native ads use a new handler per request and return the campaigns wrapped
 * and shuffled.
 */
package net.telretec.adhub.provider;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.Frame;
import com.mintegral.msdk.out.InterstitialListener;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGInterstitialHandler;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.MtgNativeHandler;
import com.mintegral.msdk.out.NativeListener;
import com.mintegral.msdk.out.RewardVideoListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import net.telretec.adhub.callback.UnitedAdLoadCallback;
import net.telretec.adhub.callback.UnitedAdShowCallback;
import net.telretec.adhub.callback.UnitedNativeAdLoadCallback;
import net.telretec.adhub.nativ.UnitedMIntegralNativeAd;
import net.telretec.adhub.nativ.UnitedNativeAd;
import net.telretec.auth.Auth;

public class MIntegralAdProvider extends DefaultAdProvider {
    private static String TAG = "MIntegralAdProvider";
    /**
     * Set by the first onActivityCreate; until then the handler fields below are null, so the
     * ready, load and show methods must only be called after it.
     */
    private boolean initialized;
    private MTGInterstitialHandler interstitialPicHandler;
    private MTGInterstitialVideoHandler interstitialVideoHandler;
    /**
     * Null until the first onActivityCreate fills it.
     */
    private HashMap<Integer, MTGRewardVideoHandler> rewardVideoHandlerMap;

    @Override
    public void onApplicationCreate(Application application) {
        super.onApplicationCreate(application);
        // Initialisation comes first so that the two preload requests below run against a
        // configured SDK instance.
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        Map<String, String> configurationMap = sdk.getMTGConfigurationMap("YOUR_APP_ID", "YOUR_APP_KEY");
        sdk.init(configurationMap, application);

        // Preloads three ads of layout type 0 for unit 146414, the same unit that loadNativeAd
        // requests later.
        Map<String, Object> preloadMap = new HashMap<>();
        preloadMap.put("layout_type", 0);
        preloadMap.put("unit_id", "146414");
        preloadMap.put("ad_num", 3);
        sdk.preload(preloadMap);

        // A second preload asks for a single ad of layout type 1 from another unit.
        Map<String, Object> preloadMapNative = new HashMap<>();
        preloadMapNative.put("layout_type", 1);
        preloadMapNative.put("unit_id", "144435");
        preloadMapNative.put("ad_num", 1);
        sdk.preload(preloadMapNative);
    }

    @Override
    public void onActivityCreate(Activity activity) {
        super.onActivityCreate(activity);
        // Only the first activity creates the handlers; later activities still run the base hook
        // above, but the picture interstitial handler stays bound to that first activity.
        if (initialized) {
            return;
        }
        initialized = true;

        Map<String, Object> map = new HashMap<>();
        map.put("unit_id", "146552");
        interstitialPicHandler = new MTGInterstitialHandler(activity, map);

        // Unlike the picture handler, the interstitial video handler is built from a unit id
        // alone, without the activity.
        interstitialVideoHandler = new MTGInterstitialVideoHandler("144392");

        // reward video handlers keyed by level id
        rewardVideoHandlerMap = new HashMap<>();
        // Levels 0 through 3 each get their own unit; the three rewarded video methods look their
        // handler up here by level id.
        rewardVideoHandlerMap.put(0, new MTGRewardVideoHandler("143376"));
        rewardVideoHandlerMap.put(1, new MTGRewardVideoHandler("198487"));
        rewardVideoHandlerMap.put(2, new MTGRewardVideoHandler("195496"));
        rewardVideoHandlerMap.put(3, new MTGRewardVideoHandler("198489"));
    }

    @Override
    public void loadInterstitialPicAd(final UnitedAdLoadCallback unitedAdLoadCallback) {
        // Installs a listener holding this caller's callback and then preloads; the caller learns
        // the outcome only through onInterstitialLoadSuccess or onInterstitialLoadFail.
        interstitialPicHandler.setInterstitialListener(new InterstitialListener() {
            private UnitedAdLoadCallback callback = unitedAdLoadCallback;

            @Override
            public void onInterstitialLoadSuccess() {
                Log.e(TAG, "loadInterstitialPicAd onInterstitialLoadSuccess");
                // Clearing callback after the first result means a repeated SDK event cannot reach
                // the caller twice.
                if (callback != null) {
                    callback.onSuccess();
                    callback = null;
                }
            }

            @Override
            public void onInterstitialLoadFail(String errorMsg) {
                Log.e(TAG, "loadInterstitialPicAd onInterstitialLoadFail errorMsg:" + errorMsg);
                if (callback != null) {
                    // The SDK error text becomes the exception message, so the caller sees why the
                    // load failed.
                    callback.onFailed(new RuntimeException(errorMsg));
                    callback = null;
                }
            }

            @Override
            public void onInterstitialShowSuccess() {
                // Show, close and click events are only logged by this listener.
                Log.e(TAG, "loadInterstitialPicAd onInterstitialShowSuccess");
            }

            @Override
            public void onInterstitialShowFail(String errorMsg) {
                Log.e(TAG, "loadInterstitialPicAd onInterstitialShowFail errorMsg:" + errorMsg);
            }

            @Override
            public void onInterstitialClosed() {
                Log.e(TAG, "loadInterstitialPicAd onInterstitialClosed");
            }

            @Override
            public void onInterstitialAdClick() {
                Log.e(TAG, "loadInterstitialPicAd onInterstitialAdClick");
            }

        });
        interstitialPicHandler.preload();
    }

    @Override
    public void showInterstitialPicAd(UnitedAdShowCallback unitedAdShowCallback) {
        interstitialPicHandler.show();
    }

    @Override
    public boolean isInterstitialVideoAdReady() {
        // Readiness is asked of the SDK handler directly; this class keeps no ready state of its
        // own.
        return interstitialVideoHandler.isReady();
    }

    @Override
    public void loadInterstitialVideoAd(final UnitedAdLoadCallback unitedAdLoadCallback) {
        // The caller is told of success only on onVideoLoadSuccess; onLoadSuccess is just logged,
        // so readiness is reported once the video itself has loaded.
        interstitialVideoHandler.setInterstitialVideoListener(new InterstitialVideoListener() {
            UnitedAdLoadCallback callback = unitedAdLoadCallback;

            @Override
            public void onLoadSuccess(String unitId) {
                Log.e(TAG, "loadInterstitialVideoAd onLoadSuccess: " + unitId);
            }

            @Override
            public void onVideoLoadSuccess(String unitId) {
                Log.e(TAG, "loadInterstitialVideoAd onVideoLoadSuccess: " + unitId);
                if (callback != null) {
                    callback.onSuccess();
                    callback = null;
                }
            }

            @Override
            public void onVideoLoadFail(String errorMsg) {
                Log.e(TAG, "loadInterstitialVideoAd onVideoLoadFail: " + errorMsg);
                if (callback != null) {
                    callback.onFailed(new RuntimeException(errorMsg));
                    callback = null;
                }
            }

            @Override
            public void onAdShow() {
                Log.e(TAG, "loadInterstitialVideoAd onAdShow");
            }

            @Override
            public void onAdClose(boolean isCompleteView) {
                Log.e(TAG, "loadInterstitialVideoAd onAdClose: " + isCompleteView);
                // Starts the next load as soon as an ad closes. This reload notifies no caller,
                // because callback was cleared when the first load result arrived.
                interstitialVideoHandler.load();
            }

            @Override
            public void onShowFail(String errorMsg) {
                Log.e(TAG, "loadInterstitialVideoAd onShowFail: " + errorMsg);
            }

            @Override
            public void onVideoAdClicked(String unitId) {
                Log.e(TAG, "loadInterstitialVideoAd onVideoAdClicked: " + unitId);
            }

            @Override
            public void onVideoComplete(String unitId) {
                Log.e(TAG, "loadInterstitialVideoAd onVideoComplete: " + unitId);
            }

            @Override
            public void onEndcardShow(String unitId) {
                Log.e(TAG, "loadInterstitialVideoAd onEndcardShow: " + unitId);
            }

            @Override
            public void onAdCloseWithIVReward(boolean alertWindow, int id) {

            }
        });
        interstitialVideoHandler.load();
    }

    @Override
    public void showInterstitialVideoAd(final UnitedAdShowCallback unitedAdShowCallback) {
        // Installs a separate listener for showing: load events are only logged, while click, show
        // failure and close go to the show callback.
        interstitialVideoHandler.setInterstitialVideoListener(new InterstitialVideoListener() {
            // Set only by onVideoAdClicked and passed on in onAdClose; the SDK's isCompleteView
            // flag is logged but does not change it.
            boolean rewarded;
            UnitedAdShowCallback callback = unitedAdShowCallback;

            @Override
            public void onLoadSuccess(String unitId) {
                Log.e(TAG, "loadInterstitialVideoAd onLoadSuccess: " + unitId);
            }

            @Override
            public void onVideoLoadSuccess(String unitId) {
                Log.e(TAG, "loadInterstitialVideoAd onVideoLoadSuccess: " + unitId);

            }

            @Override
            public void onVideoLoadFail(String errorMsg) {
                Log.e(TAG, "loadInterstitialVideoAd onVideoLoadFail: " + errorMsg);
            }

            @Override
            public void onAdShow() {
                Log.e(TAG, "loadInterstitialVideoAd onAdShow");
            }

            @Override
            public void onAdClose(boolean isCompleteView) {
                Log.e(TAG, "loadInterstitialVideoAd onAdClose: " + isCompleteView);
                // Close is the final event here, so the callback is cleared after reporting it.
                if (callback != null) {
                    callback.onAdClose(rewarded);
                    callback = null;
                }
            }

            @Override
            public void onShowFail(String errorMsg) {
                Log.e(TAG, "loadInterstitialVideoAd onShowFail: " + errorMsg);
                // The callback stays set here, so a later onAdClose can still report to the
                // caller.
                if (callback != null) {
                    callback.onShowFailed(new RuntimeException(errorMsg));
                }
            }

            @Override
            public void onVideoAdClicked(String unitId) {
                Log.e(TAG, "loadInterstitialVideoAd onVideoAdClicked: " + unitId);
                rewarded = true;
                if (callback != null) {
                    callback.onAdClick();
                }
            }

            @Override
            public void onVideoComplete(String unitId) {
                Log.e(TAG, "loadInterstitialVideoAd onVideoComplete: " + unitId);
            }

            @Override
            public void onEndcardShow(String unitId) {
                Log.e(TAG, "loadInterstitialVideoAd onEndcardShow: " + unitId);
            }

            @Override
            public void onAdCloseWithIVReward(boolean alertWindow, int id) {

            }
        });
        interstitialVideoHandler.show();
    }

    @Override
    public boolean isRewardedVideoAdReady(int levelId) {
        // A level outside the map gives null and reads as not ready instead of throwing; for
        // example, level 7 returns false.
        MTGRewardVideoHandler rewardVideoHandler = rewardVideoHandlerMap.get(levelId);
        return rewardVideoHandler != null && rewardVideoHandler.isReady();
    }

    @Override
    public void loadRewardedVideoAd(final UnitedAdLoadCallback unitedAdLoadCallback, int levelId) {
        MTGRewardVideoHandler rewardVideoHandler = rewardVideoHandlerMap.get(levelId);
        // An unknown level fails at once with no SDK call; for example, level 4 reports a
        // RuntimeException with the message "type error: 4".
        if (rewardVideoHandler == null) {
            unitedAdLoadCallback.onFailed(new RuntimeException("type error: " + levelId));
            return;
        }
        // For loading, only video load success or failure matter; every other rewarded video event
        // is ignored by this listener.
        rewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
            UnitedAdLoadCallback callback = unitedAdLoadCallback;

            @Override
            public void onLoadSuccess(String placementId) {

            }

            @Override
            public void onVideoLoadSuccess(String placementId) {
                // Reports to the caller once, then drops the reference so that a duplicate event
                // is ignored.
                if (callback != null) {
                    callback.onSuccess();
                    callback = null;
                }
            }

            @Override
            public void onVideoLoadFail(String errorMsg) {
                if (callback != null) {
                    callback.onFailed(new RuntimeException(errorMsg));
                    callback = null;
                }
            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdClose(boolean isCompleteView, String RewardName, float RewardAmout) {

            }

            @Override
            public void onShowFail(String errorMsg) {

            }

            @Override
            public void onVideoAdClicked(String placementId) {

            }

            @Override
            public void onVideoComplete(String placementId) {

            }

            @Override
            public void onEndcardShow(String placementId) {

            }
        });
        rewardVideoHandler.load();
    }

    @Override
    public void showRewardedVideoAd(final UnitedAdShowCallback unitedAdShowCallback, int levelId) {
        MTGRewardVideoHandler rewardVideoHandler = rewardVideoHandlerMap.get(levelId);
        if (rewardVideoHandler == null) {
            // The same unknown-level check as in loading, reported through onShowFailed.
            unitedAdShowCallback.onShowFailed(new RuntimeException("type error: " + levelId));
            return;
        }
        rewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
            // Turns true when the user clicks the ad or the video plays to the end, and is
            // reported on close. Closing early without a click reports false.
            private boolean rewarded;
            UnitedAdShowCallback callback = unitedAdShowCallback;

            @Override
            public void onLoadSuccess(String placementId) {

            }

            @Override
            public void onVideoLoadSuccess(String placementId) {

            }

            @Override
            public void onVideoLoadFail(String errorMsg) {

            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdClose(boolean isCompleteView, String RewardName, float RewardAmout) {
                // The SDK's completion flag and its reward name and amount are not consulted; the
                // reported value rests on rewarded alone.
                if (callback != null) {
                    callback.onAdClose(rewarded);
                    callback = null;
                }
            }

            @Override
            public void onShowFail(String errorMsg) {
                // A show failure is final, so the callback is cleared and a later close event
                // reports nothing.
                if (callback != null) {
                    callback.onShowFailed(new RuntimeException(errorMsg));
                    callback = null;
                }
            }

            @Override
            public void onVideoAdClicked(String placementId) {
                // A click counts toward the reward and is forwarded at once. The callback is kept
                // because a close event still has to follow.
                rewarded = true;
                if (callback != null) {
                    callback.onAdClick();
                }
            }

            @Override
            public void onVideoComplete(String placementId) {
                // Watching to completion sets the reward flag without notifying the caller until
                // close.
                rewarded = true;
            }

            @Override
            public void onEndcardShow(String placementId) {

            }
        });
        // Shows with a fixed first argument and the current Auth user id as the second argument.
        rewardVideoHandler.show(String.valueOf(6), Auth.getInstance().getUuid());
    }

    @Override
    public void loadNativeAd(final UnitedNativeAdLoadCallback unitedNativeAdLoadCallback, int count,
                             boolean useLocal) {
        // Starts from the SDK's default native properties for unit 146414 and asks for 10 ads per
        // request.
        Map<String, Object> map = MtgNativeHandler.getNativeProperties("146414");
        map.put("ad_num", 10);
        // A new handler is built for each request and captured by every wrapped ad, so each
        // UnitedMIntegralNativeAd keeps the handler that loaded it.
        final MtgNativeHandler mtgNativeHandler = new MtgNativeHandler(map, getApplicationContext());
        mtgNativeHandler.setAdListener(new NativeListener.NativeAdListener() {
            private final String TAG = MIntegralAdProvider.TAG + ":loadNativeAd";

            @Override
            public void onAdLoaded(List<Campaign> campaigns, int templete) {
                // A null or empty campaign list counts as a failure, so onSuccess never receives
                // an empty collection.
                if (campaigns != null && campaigns.size() > 0) {
                    Log.e(TAG, "onAdLoaded: " + campaigns.size());
                    // Each campaign is wrapped with the shared handler; for example, 4 campaigns
                    // give a stack of 4 ads.
                    Stack<UnitedNativeAd> ads = new Stack<>();
                    for (int i = 0; i < campaigns.size(); i++) {
                        ads.push(new UnitedMIntegralNativeAd(mtgNativeHandler, campaigns.get(i)));
                    }
                    // Shuffling randomises the order, so a caller popping from the stack gets
                    // campaigns in no fixed order.
                    Collections.shuffle(ads);
                    unitedNativeAdLoadCallback.onSuccess(ads);
                } else {
                    Log.e(TAG, "onAdLoaded: empty");
                    unitedNativeAdLoadCallback.onFailed(new RuntimeException("onAdLoaded: empty"));
                }
            }

            @Override
            public void onAdLoadError(String message) {
                Log.e(TAG, "onAdLoadError: " + message);
                // Load errors carry a distinct prefix so they can be told apart from the
                // empty-result failure above.
                unitedNativeAdLoadCallback.onFailed(new RuntimeException("onAdLoadError: " + message));
            }

            @Override
            public void onAdClick(Campaign campaign) {
                // Click, frame and impression events are only logged and are not forwarded to the
                // caller.
                Log.e(TAG, "onAdClick");
            }

            @Override
            public void onAdFramesLoaded(List<Frame> list) {
                Log.e(TAG, "onAdFramesLoaded");
            }

            @Override
            public void onLoggingImpression(int adSpaceT) {
                Log.e(TAG, "onLoggingImpression: " + adSpaceT);
            }
        });
        mtgNativeHandler.load();
    }
}
