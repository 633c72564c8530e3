package com.duapps.ad;

import android.content.Context;
import android.view.View;

import com.duapps.ad.mraid.banner.base.MraidController;

/**
 * Listener bound to one holder and context. Each report is sent only when the holder has ad data.
 */
public final class MraidAdHolder$1 implements MraidController.MraidListener {
    final MraidAdHolder val$adHolder;
    final Context val$context;

    public MraidAdHolder$1(MraidAdHolder adHolder, Context context) {
        this.val$adHolder = adHolder;
        this.val$context = context;
    }

    @Override
    public final void onClose() {
        if (this.val$adHolder.adData != null) {
            Ads.reportHtmlMbClick(this.val$context, this.val$adHolder.adData);
        }
    }

    @Override
    public final void onViewReady(View view) {
        TrackingMacros.markViewTracked(view);
        // callback is used without a null check, so it must be set before the controller signals.
        this.val$adHolder.callback.onViewAttached(view);
    }

    @Override
    public final void onLoaded(String str) {
        if (this.val$adHolder.adData != null) {
            Ads.reportTctc(this.val$context, this.val$adHolder.adData);
        }
        // A load also dismisses through the callback, with the same non-null requirement.
        this.val$adHolder.callback.onDismissed();
    }

    @Override
    public final void onError(String str) {
        if (this.val$adHolder.adData != null) {
            Ads.reportHtmlMbPlayV(this.val$context, this.val$adHolder.adData);
        }
    }
}
