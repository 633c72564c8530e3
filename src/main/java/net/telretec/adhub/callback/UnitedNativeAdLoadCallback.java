package net.telretec.adhub.callback;

import java.util.List;

import net.telretec.adhub.nativ.UnitedNativeAd;

/**
 * Answers one native ad request. Providers turn an empty result into onFailed, so onSuccess always
 * carries at least one ad.
 */
public interface UnitedNativeAdLoadCallback {

    void onSuccess(List<UnitedNativeAd> nativeAds);

    /**
     * From UnitedAdHub this carries "All failed" once every provider has failed.
     */
    void onFailed(Throwable throwable);
}
