package net.telretec.adhub.callback;

/**
 * Answers one load request: exactly one of the two methods is called, with the provider's error on
 * failure.
 */
public interface UnitedAdLoadCallback {

    void onSuccess();

    /**
     * From UnitedAdHub this carries "All failed" once every provider has failed.
     */
    void onFailed(Throwable throwable);
}
