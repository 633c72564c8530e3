package com.mintegral.msdk.interstitialvideo.out;

/**
 * Stand-in for Mintegral's interstitial video listener, which no registry serves here.
 */
public interface InterstitialVideoListener {
    void onLoadSuccess(String unitId);

    void onVideoLoadSuccess(String unitId);

    void onVideoLoadFail(String errorMsg);

    void onAdShow();

    void onAdClose(boolean isCompleteView);

    void onShowFail(String errorMsg);

    void onVideoAdClicked(String unitId);

    void onVideoComplete(String unitId);

    void onEndcardShow(String unitId);

    void onAdCloseWithIVReward(boolean isComplete, int rewardAlertStatus);
}
