/*
 * Full-screen video interstitial. The constructor builds a VideoView on video_url from the server
 * extras and wires its listeners. show adds the view and a hidden close button to the base layout,
 * then starts playback. The button appears when the video finishes or fails, and tapping it or
 * finishing reports completion. A failure also broadcasts an interstitial fail action when a
 * broadcast id is set.
 */
package com.duapps.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.duapps.ad.mraid.interstitial.MraidBaseBroadcastReceiver;

public final class VideoInterstitialAd extends VideoAdBase {

    private final VideoView videoView;
    private ImageButton closeButton;
    private int padding;
    private int buttonSize;

    public VideoInterstitialAd(final Context context, final Bundle serverExtras, final VideoAdListener2 videoAdListener) {
        super(context, videoAdListener);

        videoView = new VideoView(context);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(final MediaPlayer mp) {
                // closeButton is created in show, so these callbacks assume show has already run.
                closeButton.setVisibility(View.VISIBLE);
                listener.onComplete();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public final boolean onError(final MediaPlayer mp, final int what, final int extra) {
                closeButton.setVisibility(View.VISIBLE);
                if (broadcastId != null) {
                    MraidBaseBroadcastReceiver.broadcastAction(context, broadcastId, "com.duapps.action.interstitial.fail");
                }
                return false;
            }
        });
        videoView.setVideoPath(serverExtras.getString("video_url"));

    }

    @Override
    protected final VideoView createVideoView() {
        return videoView;
    }

    @Override
    public final void show() {
        super.show();
    	buttonSize = DisplayUtils.dpToPx(50.0F, context);
        padding = DisplayUtils.dpToPx(8.0F, context);
        closeButton = new ImageButton(this.context);
        final StateListDrawable states = new StateListDrawable();
        final Drawable pressedImg = this.context.getResources().getDrawable(R.drawable.close_dark);
        // Pressed and unpressed states use the same image, so the button gives no visual press
        // feedback.
        states.addState(new int[]{-android.R.attr.state_pressed}, pressedImg);
        states.addState(new int[]{android.R.attr.state_pressed}, pressedImg);
        closeButton.setImageDrawable(states);
        closeButton.setBackgroundDrawable(null);

        closeButton.setOnClickListener(new CloseClickListener(this));
        // A 50dp square aligned to the parent's right edge with 8dp side margins, with both sizes
        // converted to pixels for the display.
        final RelativeLayout.LayoutParams closeButtonLayout = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        closeButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonLayout.setMargins(padding, 0, padding, 0);
        layout.addView(closeButton, closeButtonLayout);
        // Hidden until playback completes or errors, so the video cannot be dismissed early.
        closeButton.setVisibility(View.GONE);

        videoView.start();
    }

}
