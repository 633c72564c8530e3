/*
 * Receives a loader's results: ad batches, loading-state changes, the first-load outcome with
 * elapsed time and report code, and the end of the list; both fragments pass themselves to their
 * loader as this callback.
 */
package com.duapps.ad;

import com.duapps.ad.entity.strategy.NativeAd;

import java.util.List;

/**
 * 广告加载回调
 */
public interface OfferWallCallback {
    /**
     * 广告数据到达
     */
    void onAdsLoaded(List<NativeAd> list);

    void onItemReported(int reportCode, long elapsedTime);

    /**
     * 加载状态变化
     */
    void onLoadingChanged(boolean loaderActive);

    /**
     * 加载失败回调
     */
    void onAdLoadResult(boolean loaderActive, int reportCode, long elapsedTime);

    /**
     * 加载成功回调
     */
    void onFirstLoad(boolean loaderActive, long elapsedTime);

    void onAdsRefreshed(List<NativeAd> list);

    /**
     * 没有更多广告
     */
    void onListEnd();
}
