/*
 * Defines the callbacks an MRAID ad uses to report its view, dismissal and state.
 */
package com.duapps.ad;

import android.view.View;

public abstract class BaseMraidAd {

    public interface AdCallback {
        void onViewAttached(View view);

        void onDismissed();

        void onStateChanged(MraidState state);
    }
}
