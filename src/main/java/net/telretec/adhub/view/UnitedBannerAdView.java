/*
 * A horizontal LinearLayout that fills a banner slot by trying ad networks one at a time, in the
 * order of the type codes it takes from UnitedAdHub at construction. loadNext clears the layout,
 * picks the code at the given index and hands one of the init methods a wrapper callback. A
 * failure moves on to index + 1, and a success is passed to the caller's callback; running off the
 * end of the array reports "All failed". Each init method adds its own ad view as a child and
 * starts the load. release frees the Mintegral view and empties the layout.
 */
package net.telretec.adhub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.PinkiePie;
import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdkUtils;
import com.duapps.ad.banner.BannerAdView;
import com.duapps.ad.banner.BannerListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mintegral.msdk.out.BannerAdListener;
import com.mintegral.msdk.out.BannerSize;
import com.mintegral.msdk.out.MTGBannerView;

import net.telretec.adhub.UnitedAdHub;
import net.telretec.adhub.callback.UnitedAdLoadCallback;
import net.telretec.adhub.provider.AdMobAdProvider;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;

public class UnitedBannerAdView extends LinearLayout {
    private final String TAG = "UnitedBannerAdView";

    private AdView googleBannerAdView;
    private BannerAdView baiduBannerAD;// 百度广告
    private MTGBannerView mintegralBannerView;

    /**
     * Type codes in try order, indexed by loadNext. The initial empty array means that if it were
     * never replaced, the first loadNext call would report "All failed" at once.
     */
    private int[] priority = new int[0];



    public UnitedBannerAdView(Context context) {
        super(context);
        init();
    }

    public UnitedBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        // The try order is taken here once per view, at construction.
        priority = UnitedAdHub.getInstance().getBannerAdPriority();

        // The banner slot spans the parent's width and wraps its height; setGravity centres
        // whichever network view is added.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * 展现 Google Admob 广告
     */
    private void initAdModAd(final UnitedAdLoadCallback callback) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        // A new AdView is built on each attempt and replaces the field, so the field refers to the
        // view from the latest AdMob attempt.
        googleBannerAdView = new AdView(getContext());
        googleBannerAdView.setAdSize(AdSize.BANNER);
        googleBannerAdView.setAdUnitId(AdMobAdProvider.UNIT_ID_BANNER);
        googleBannerAdView.setLayoutParams(layoutParams);

        googleBannerAdView.setAdListener(new AdListener() {
            // Only the first load or failure event reaches callback. A later event therefore
            // cannot report success twice, or call loadNext again after the chain has already
            // moved on or finished.
            private boolean initialCallback = true;

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e(TAG, "AdMob onLoadSuccess");
                if (initialCallback) {
                    initialCallback = false;
                    callback.onSuccess();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                Log.e(TAG, "AdMob onLoadFailed: " + errorCode);
                if (initialCallback) {
                    initialCallback = false;
                    // The numeric error code becomes the exception's message text.
                    callback.onFailed(new RuntimeException(String.valueOf(errorCode)));
                }
            }
        });

        addView(googleBannerAdView);

        AdMobAdProvider.createAdRequest();
        PinkiePie.DianePie();
    }

    private void initAppLovinAD(final UnitedAdLoadCallback callback){
        AppLovinAdView app_lovin_ad_view = new AppLovinAdView( AppLovinAdSize.BANNER, getContext() );

        // The view spans the full width, and its height is the banner height in dp converted to
        // pixels. The margins of 20 are raw pixels, because setMargins takes pixel values.
        FrameLayout.LayoutParams adViewParams =
                new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,
                        AppLovinSdkUtils.dpToPx( getContext(), AppLovinAdSize.BANNER.getHeight() ) );
        adViewParams.setMargins( 20, 20, 20, 20 );
        app_lovin_ad_view.setLayoutParams( adViewParams );

        // Every event is forwarded without a once-guard, so each failure reported here moves
        // loadNext to the next entry.
        app_lovin_ad_view.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                callback.onSuccess();
            }

            @Override
            public void failedToReceiveAd(int code) {
                callback.onFailed(new RuntimeException(String.valueOf(code)));
            }
        });

        addView(app_lovin_ad_view);

        PinkiePie.DianePie();
    }

    private void initBaiduAD(final UnitedAdLoadCallback callback) {
        // Load success and the error message text are passed on to callback.
        baiduBannerAD = new BannerAdView(getContext(), 164775, 1, new BannerListener() {
            @Override
            public void onAdLoaded() {
                Log.e(TAG, "baidu onAdLoaded");
                callback.onSuccess();
            }

            @Override
            public void onError(String message) {
                Log.e(TAG, "baidu onError " + message);
                callback.onFailed(new RuntimeException(message));
            }
        });

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        baiduBannerAD.setLayoutParams(layoutParams);

        addView(baiduBannerAD);

        PinkiePie.DianePie();
    }

    private void initMintegralAD(final UnitedAdLoadCallback callback) {
        // The view spans the full width at 50 dp converted to pixels, which matches the height
        // given to BannerSize below.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DpiUtil.dp2px(getContext(), 50));
        layoutParams.gravity = Gravity.CENTER;
        mintegralBannerView = new MTGBannerView(getContext());
        mintegralBannerView.setLayoutParams(layoutParams);

        addView(mintegralBannerView);

        // init runs after the view is attached and before the listener is set and load is called.
        mintegralBannerView.init(new BannerSize(3, Constant.SCREEN_WIDTH, DpiUtil.dp2px(getContext(), 50)), "YOUR_MINTEGRAL_UNIT_ID");

        mintegralBannerView.setAllowShowCloseBtn(false);//隐藏广告的关闭按钮
        mintegralBannerView.setRefreshTime(10);//广告自动刷新时间设置
        // Focus is turned off, so the banner cannot take key or touch focus from other views on
        // the screen.
        mintegralBannerView.setFocusable(false);
        mintegralBannerView.setFocusableInTouchMode(false);

        mintegralBannerView.setBannerAdListener(new BannerAdListener() {
            // As with AdMob, only the first outcome reaches callback, so later events from
            // automatic refreshes cannot advance or restart the chain.
            boolean initialCallback = true;

            //加载失败回调
            @Override
            public void onLoadFailed(String errMsg) {
                Log.e(TAG, "MIntegral onLoadFailed: " + errMsg);
                if (initialCallback) {
                    initialCallback = false;
                    callback.onFailed(new RuntimeException(errMsg));
                }
            }

            //加载成功回调
            @Override
            public void onLoadSuccessed() {
                Log.e(TAG, "MIntegral onLoadSuccess");
                if (initialCallback) {
                    initialCallback = false;
                    callback.onSuccess();
                }
            }

            //关闭广告回调
            @Override
            public void onCloseBanner() {
            }

            //点击回调
            @Override
            public void onClick() {
                Log.e(TAG, "MIntegral onClick");
            }

            //开始展示回调
            @Override
            public void onLogImpression() {
            }

            //离开应用回调
            @Override
            public void onLeaveApp() {
                Log.e(TAG, "MIntegral onLeaveApp");
            }

            //全屏广告展现时回调
            @Override
            public void showFullScreen() {
                Log.e(TAG, "MIntegral onShowFullScreen");
            }

            //关闭全屏广告时回调
            @Override
            public void closeFullScreen() {
                Log.e(TAG, "MIntegral CloseFullScreen");
            }
        });

        // load comes last, so the listener is already in place for the first outcome.
        mintegralBannerView.load();
    }

    //Google AdMob,AppLovin,baidu,MIntegral Banner广告
    private void loadNext(final UnitedAdLoadCallback unitedAdLoadCallback, final int index) {
        // The previous attempt's view is removed, so only the network being tried is shown. After
        // "All failed" the layout is left empty.
        this.removeAllViews();

        // With priority {12, 6}, failures at index 0 and index 1 lead to loadNext(…, 2), which
        // ends here.
        if (index < 0 || index >= priority.length) {
            unitedAdLoadCallback.onFailed(new Throwable("All failed"));
            return;
        }

        int type = priority[index];
        Log.e(TAG, "loadNext(" + index + "), type: " + type);

        // For SDK failures, recursion happens inside the network's listener. For type 8 and
        // unknown codes it happens synchronously within this call.
        UnitedAdLoadCallback callback = new UnitedAdLoadCallback() {
            @Override
            public void onFailed(Throwable throwable) {
                loadNext(unitedAdLoadCallback, index + 1);
            }

            @Override
            public void onSuccess() {
                unitedAdLoadCallback.onSuccess();
            }
        };

        // With priority {8, 12}, index 0 fails at once and loadNext(…, 1) starts the AdMob
        // attempt.
        switch (type) {
            case 12:
                initAdModAd(callback);
                break;
            case 4:
                initAppLovinAD(callback);
                break;
            case 2:
                initBaiduAD(callback);
                break;
            case 6:
                initMintegralAD(callback);
                break;
            case 8:
                // type 8 loads nothing, so it moves on to the next entry
                callback.onFailed(new RuntimeException("Banner ad type 8 has no loader"));
                break;
            default:
                callback.onFailed(new RuntimeException("Unknown banner ad type: " + type));
                break;
        }
    }

    /**
     * While isVip is true, the caller gets a failure with message "VIP" and no network is tried.
     */
    public void load(final UnitedAdLoadCallback unitedAdLoadCallback) {
        boolean isVip = true;

        if (isVip) {
            unitedAdLoadCallback.onFailed(new Throwable("VIP"));
            return;
        }

        //Google AdMob,AppLovin,baidu,MIntegral Banner广告
        loadNext(unitedAdLoadCallback, 0);
    }

    /**
     * Any exception from the Mintegral release is ignored, so removeAllViews still runs. The other
     * network views are only detached.
     */
    public void release(){
        if (mintegralBannerView != null) {
            try {
                mintegralBannerView.release();
            } catch (Exception e) {

            }
        }

        this.removeAllViews();
    }
}
