/*
 * Base for video ads that holds the listener, an optional broadcast id and a RelativeLayout root.
 * show asks the subclass for its video view and centers it at index 0, so later views draw above
 * it. It then passes the layout to the listener to become the content view.
 */
package com.duapps.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public abstract class VideoAdBase {

    @NonNull
    final VideoAdListener2 listener;
    @Nullable
    Long broadcastId;
    final RelativeLayout layout;
    final Context context;

    protected abstract VideoView createVideoView();

    protected VideoAdBase(final Context context, @NonNull final VideoAdListener2 listener) {
        // The listener is required, since show always calls it.
        Preconditions.checkNotNull(listener);
        this.context = context;
        this.broadcastId = null;
        this.listener = listener;
        this.layout = new RelativeLayout(this.context);
    }

    public void show() {
        final RelativeLayout.LayoutParams videoViewLayout = 
        		new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        videoViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(createVideoView(), 0, videoViewLayout);
        listener.onSetContentView(layout);
    }

    public interface VideoAdListener2 {

        void onComplete();

        void onSetContentView(View view);
    }
}
