package com.duapps.ad;

/**
 * 广告曝光和点击回调接口
 */
public interface AdEventListener {
    /**
     * 广告加载完毕的回调
     */
    void onAdLoaded();

    /**
     * 广告点击的回调
     */
    void onAdClicked();
}
