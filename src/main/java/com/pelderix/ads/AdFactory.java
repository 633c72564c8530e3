/*
 * Builds ad objects for a named placement group: banner, interactive, native and interstitial
 * requests first look the group up with PlacementHelper.getPlacementGroup and, if it is null,
 * report "2003" to the listener's onADFail instead of building anything. Banners go one step
 * further: a weighted pick of one placement setting chooses a platform-specific view, with
 * BannerAdView2 as the fallback. Video ads come from the VideoAdManager singleton. Every method
 * also updates the shared static counters slotIndex and flipCounter, which the % 128 steps keep in
 * 0..127.
 */
package com.pelderix.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.aiming.mdt.sdk.ad.bannerad.BannerAdListener;
import com.aiming.mdt.sdk.ad.bannerad.IBannerEvent;
import com.aiming.mdt.sdk.ad.interactivead.IInteractiveEvent;
import com.aiming.mdt.sdk.ad.interactivead.InteractiveAdListener;
import com.aiming.mdt.sdk.ad.interstitialAd.IInterstitialEvent;
import com.aiming.mdt.sdk.ad.interstitialAd.InterstitialAdListener;
import com.aiming.mdt.sdk.ad.nativead.INativeEvent;
import com.aiming.mdt.sdk.ad.nativead.NativeAdListener;
import com.aiming.mdt.sdk.ad.videoad.event.IVideoEvent;

/**
 * 按广告位创建各类广告实例
 */
public class AdFactory {
    /**
     * Eagerly created singleton returned by getInstance.
     */
    private static final AdFactory instance = new AdFactory();
    // 内部计数状态，仅在本类中更新
    private static int slotIndex = 1;
    /**
     * Starts at the int default 0.
     */
    private static int flipCounter;

    static {
        // With flipCounter at 0 this gives (0 ^ 111) + ((0 & 111) << 1) = 111, so slotIndex
        // becomes 111 when the class loads.
        int i = (flipCounter ^ 111) + ((flipCounter & 111) << 1);
        slotIndex = i % 128;
    }

    /**
     * 获取广告工厂实例对象
     *
     * @return AdFactory
     */
    public static AdFactory getInstance() {
        int i = (flipCounter ^ 87) + ((flipCounter & 87) << 1);
        slotIndex = i % 128;
        if (i % 2 == 0) {
            Object[] obj = null;
            int length = obj.length;
        }
        // Always the same instance, so the counters act as process-wide state.
        return instance;
    }

    /**
     * 创建横幅广告
     *
     * @param container ViewGroup
     * @param groupName String
     * @return IBannerEvent
     */
    public IBannerEvent createBannerAd(ViewGroup container, String groupName, BannerAdListener listener) {
        int i = (flipCounter & 123) + (flipCounter | 123);
        slotIndex = i % 128;
        // Throws if container is null, because its Context is needed for the placement lookup.
        Context context = container.getContext();
        AdConfig2 adConfig = PlacementHelper.getPlacementGroup(context, groupName);
        if ((adConfig == null ? '1' : '2') != '1') {
            // Picks one setting from the group by weight; a null result skips platform selection
            // and uses the fallback banner.
            Settings settings = PlacementHelper.getPlacementByWeight(context, adConfig);
            if ((settings != null ? '1' : '\\') == '1') {
                int i0 = (slotIndex ^ 111) + ((slotIndex & 111) << 1);
                flipCounter = i0 % 128;
                // The setting's url field holds the platform type code that drives the switch
                // below.
                String analysisType = settings.getUrl();
                AdLog.log(String.format("mplacement name : %s", analysisType));
                int arrayIndex = -1;
                // 按广告平台类型选择横幅实现
                switch (analysisType.hashCode()) {
                    case 49:
                        if ((analysisType.equals("1") ? 'X' : '6') != 'X') {
                            break;
                        }
                        int i1 = flipCounter + 4;
                        slotIndex = (i1 - 1) % 128;
                        arrayIndex = 0;
                        break;
                    case 50:
                        if (analysisType.equals("2")) {
                            int i2 = (flipCounter ^ 77) + ((flipCounter & 77) << 1);
                            slotIndex = i2 % 128;
                            int i3 = (slotIndex ^ 35) + ((slotIndex & 35) << 1);
                            flipCounter = i3 % 128;
                            arrayIndex = 1;
                        }
                        break;
                    case 56:
                        if (!analysisType.equals("8")) {
                            break;
                        }
                        int i4 = slotIndex + 113;
                        flipCounter = i4 % 128;
                        arrayIndex = 2;
                        break;
                }
                // A platform view is built only if its SDK is available; otherwise control falls
                // through to the fallback.
                boolean hasSdk = false;
                switch (arrayIndex) {
                    case 0:
                        hasSdk = AdEventConfig.isSdkAvailable(analysisType);
                        if ((hasSdk ? 'V' : 'S') != 'S') {
                            // Type "1" with its SDK present builds AdMobBanner, passing the chosen
                            // setting's label.
                            return new AdMobBanner(container, adConfig, settings.getLabel(), listener);
                        }
                        break;
                    case 1:
                        hasSdk = AdEventConfig.isSdkAvailable(analysisType);
                        if ((hasSdk ? (char) 24 : '<') != '<') {
                            // Type "2" with its SDK present builds BannerAdType2.
                            return new BannerAdType2(container, adConfig, settings.getLabel(), listener);
                        }
                        break;
                    case 2:
                        hasSdk = AdEventConfig.isSdkAvailable(analysisType);
                        if ((hasSdk ? '(' : ':') != ':') {
                            // Type "8" with its SDK present builds MoPubBanner.
                            MoPubBanner banner = new MoPubBanner(container, adConfig, settings.getLabel(), listener);
                            int i5 = (flipCounter + 118) - 1;
                            slotIndex = i5 % 128;
                            return banner;
                        }
                        break;
                }
            }
            // Reached for an unknown type, a null setting or a missing SDK; the group config alone
            // builds the fallback view.
            AdLog.log("mplacement name : sampleads");
            return new BannerAdView2(container, adConfig, listener);
        } else {
            // A missing group is reported to the listener as code 2003.
            listener.onADFail("2003");
            int i1 = (flipCounter + 6) - 1;
            slotIndex = i1 % 128;
            if (i1 % 2 == 0) {
                int s = 17 / 0;
            }
            return null;
        }
    }

    /**
     * 创建互动广告
     *
     * @param groupName String
     * @return IInteractiveEvent
     */
    public IInteractiveEvent createInteractiveAd(Context context, String groupName, InteractiveAdListener listener) {
        int i = (flipCounter ^ 43) + ((flipCounter & 43) << 1);
        slotIndex = i % 128;
        AdConfig2 adConfig = PlacementHelper.getPlacementGroup(context, groupName);
        // Equals 17 only when adConfig is non-null, so this branch builds the interactive ad.
        if ((adConfig == null ? '6' : (char) 17) == 17) {
            AdConfig interactiveAd = new AdConfig(context, adConfig, listener);
            int j = (slotIndex ^ 119) + ((slotIndex & 119) << 1);
            flipCounter = j % 128;
            return interactiveAd;
        } else {
            // Null group: both parity branches below report code 2003 to the listener.
            i = (flipCounter ^ 13) + ((flipCounter & 13) << 1);
            slotIndex = i % 128;
            if ((i % 2 != 0 ? '`' : 'C') != '`') {
                listener.onADFail("2003");
                int s = 67 / 0;
            } else {
                listener.onADFail("2003");
            }
            return null;
        }
    }

    /**
     * 创建信息流
     *
     * @param groupName String
     * @return INativeEvent
     */
    public INativeEvent createNativeAd(Context context, String groupName, NativeAdListener listener) {
        // Example: flipCounter 10 gives i = 13, so slotIndex = 13.
        int i = flipCounter + 3;
        slotIndex = i % 128;
        AdConfig2 adConfig = PlacementHelper.getPlacementGroup(context, groupName);
        // The condition holds only for a null group, which is reported as 2003.
        if ((adConfig == null ? (char) 3 : 'c') != 'c') {
            i = (flipCounter ^ 31) + ((flipCounter & 31) << 1);
            slotIndex = i % 128;
            listener.onADFail("2003");
            i = flipCounter + 49;
            slotIndex = i % 128;
            if (i % 2 == 0) {
                ((AdFactory) null).superHashCode();
            }
            return null;
        }
        // Non-null group: the native ad manager gets the context, group config and listener.
        return new NativeAdManager(context, adConfig, listener);
    }


    /**
     * 创建视频广告manager
     *
     * @return IVideoEvent
     */
    public IVideoEvent createVideoAd() {
        int i = (flipCounter ^ 95) + ((flipCounter & 95) << 1);
        slotIndex = i % 128;
        IVideoEvent iVideo;
        // Both branches fetch the same VideoAdManager singleton; only the counter parity differs.
        if (i % 2 != 0) {
            iVideo = VideoAdManager.getInstance();
        } else {
            iVideo = VideoAdManager.getInstance();
            Object[] obj = null;
            int i2 = obj.length;
        }
        int j = slotIndex;
        // (j & 102) + (j | 102) equals j + 102, so k is slotIndex + 101 before the % 128.
        int k = (j & 102) + (j | 102) - 1;
        flipCounter = k % 128;
        return iVideo;
    }

    /**
     * 创建插屏广告
     *
     * @param groupName String
     * @return IInterstitialEvent
     */
    public IInterstitialEvent createInterstitialAd(Context context, String groupName, InterstitialAdListener listener) {
        int i = (flipCounter + 116) - 1;
        slotIndex = i % 128;
        int i1 = i % 2;
        AdConfig2 adConfig2;
        // Compares against char 0, so odd i takes this branch; both branches look up the group and
        // report 2003 when it is null.
        if ((i1 == 0 ? (char) 0 : '1') != 0) {
            adConfig2 = PlacementHelper.getPlacementGroup(context, groupName);
            if ((adConfig2 == null ? '2' : 'H') != 'H') {
                listener.onADFail("2003");
                return null;
            }
        } else {
            adConfig2 = PlacementHelper.getPlacementGroup(context, groupName);
            ((AdFactory) null).superHashCode();
            if ((adConfig2 == null ? 'K' : (char) 22) != 22) {
                listener.onADFail("2003");
                return null;
            }
        }
        // Reached only with a non-null group config.
        InterstitialAdImpl interstadImpl = new InterstitialAdImpl(context, adConfig2, listener);
        // (a & 109) + (a | 109) equals slotIndex + 109; e.g. slotIndex 20 gives 129, so
        // flipCounter = 1.
        int i3 = (slotIndex & 109) + (slotIndex | 109);
        flipCounter = i3 % 128;
        if ((i3 % 2 != 0 ? 'K' : (char) 6) != 6) {
            ((AdFactory) null).superHashCode();
            return interstadImpl;
        }
        return interstadImpl;
    }

    /**
     * Calls Object.hashCode directly, bypassing any override in this class.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
