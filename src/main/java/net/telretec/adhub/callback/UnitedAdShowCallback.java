package net.telretec.adhub.callback;

/**
 * Follows one shown ad: clicks are reported as they happen, and the show ends with either
 * onShowFailed or onAdClose.
 */
public interface UnitedAdShowCallback {

    void onAdClick();

    /**
     * UnitedAdHub calls this with "not ready" when no provider holds an ad for the level.
     */
    void onShowFailed(Throwable throwable);

    /**
     * rewarded is the provider's own judgement (a click or a finished video).
     */
    void onAdClose(boolean rewarded);
}
