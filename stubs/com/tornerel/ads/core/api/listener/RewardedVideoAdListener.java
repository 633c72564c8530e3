package com.tornerel.ads.core.api.listener;

import com.tornerel.ads.core.api.ad.RewardedVideoAd;

/**
 * Stand-in for the Tornerel ads SDK's rewarded video listener, which no registry serves here.
 */
public interface RewardedVideoAdListener extends AdListener {
    void onVideoStarted();

    void onVideoCompleted();

    void onRewardFailed();

    void onRewarded(RewardedVideoAd.RewardItem rewardItem);
}
