package com.mintegral.msdk.out;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Mintegral's rewarded video handler, which no registry serves here. Ad networks are
 * not rebuilt: it is never ready, a load reports "no fill" and a show reports that no ad is
 * loaded, each through the listener on the main thread, as the SDK calls back.
 */
public class MTGRewardVideoHandler {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String unitId;
    private RewardVideoListener rewardVideoListener;

    public MTGRewardVideoHandler(String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.rewardVideoListener = listener;
    }

    public boolean isReady() {
        return false;
    }

    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardVideoListener != null) {
                    rewardVideoListener.onVideoLoadFail("no fill");
                }
            }
        });
    }

    public void show(String rewardId, String userId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardVideoListener != null) {
                    rewardVideoListener.onShowFail("no ad loaded");
                }
            }
        });
    }
}
