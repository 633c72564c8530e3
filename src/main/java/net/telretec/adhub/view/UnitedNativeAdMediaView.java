/*
 * A RelativeLayout that hosts the media views for native ads. The AppLovin image and video views
 * and the Mintegral media and AdChoice views are each created on first request by their getter,
 * added as a child, and then returned as the same instance on later calls. setAdType shows the
 * views for type 4 or type 6 and hides the rest. It acts only on views that already exist, so a
 * view created afterwards stays visible until the type changes.
 */
package net.telretec.adhub.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.mintegral.msdk.nativex.view.MTGMediaView;
import com.mintegral.msdk.widget.MTGAdChoice;

import net.telretec.util.DpiUtil;

public class UnitedNativeAdMediaView extends RelativeLayout {
    private MTGMediaView mtgMediaView;
    private MTGAdChoice mtgAdChoice;
    private VideoView appLovinVideoView;
    private ImageView appLovinImageView;

    /**
     * MIN_VALUE makes sure the first setAdType call with a real type is not skipped by the
     * equality check.
     */
    private int adType = Integer.MIN_VALUE;

    public UnitedNativeAdMediaView(Context context) {
        super(context);
        init();
    }

    public UnitedNativeAdMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UnitedNativeAdMediaView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init();
    }

    private void init(){

    }

    public ImageView getAppLovinImageView(){
        if(appLovinImageView == null){
            appLovinImageView = new ImageView(getContext());
            appLovinImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            appLovinImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(appLovinImageView);
        }

        return appLovinImageView;
    }

    public VideoView getAppLovinVideoView(){
        if(appLovinVideoView == null){
            appLovinVideoView = new VideoView(getContext());
            // The video is 250 dp tall, converted to pixels.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DpiUtil.dp2px(getContext(), 250));
            layoutParams.gravity = Gravity.CENTER;
            appLovinVideoView.setLayoutParams(layoutParams);
            appLovinVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Volume is set to zero once the player is prepared, so the video plays muted.
                    mp.setVolume(0, 0);
                }
            });
            appLovinVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Playback restarts on completion when the duration is positive, which makes
                    // the video loop.
                    if (mp != null && mp.getDuration() > 0) {
                        mp.start();//replay
                    }
                }
            });

            addView(appLovinVideoView);
        }

        return appLovinVideoView;
    }

    public MTGAdChoice getMtgAdChoice() {
        if (mtgAdChoice == null) {
            mtgAdChoice = new MTGAdChoice(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The AdChoice view is pinned to the bottom-start corner with a 4 dp inset on each
            // side.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.setMarginStart(DpiUtil.dp2px(getContext(), 4));
            layoutParams.bottomMargin = DpiUtil.dp2px(getContext(), 4);
            mtgAdChoice.setLayoutParams(layoutParams);
            addView(mtgAdChoice);
        }

        // This runs on every call, so the AdChoice view stays above a media view that was added
        // after it.
        mtgAdChoice.bringToFront();
        return mtgAdChoice;
    }

    public MTGMediaView getMtgMediaView() {
        if(mtgMediaView == null){
            mtgMediaView = new MTGMediaView(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mtgMediaView.setLayoutParams(layoutParams);
            addView(mtgMediaView);
        }

        return mtgMediaView;
    }

    public void setAdType(int type){
        // A repeated type returns early. For example, setAdType(6) followed by
        // getAppLovinImageView() leaves the new image view visible, and a second setAdType(6) does
        // not hide it.
        if(adType == type) return;

        adType = type;

        if(appLovinVideoView != null){
            appLovinVideoView.setVisibility(type == 4 ? View.VISIBLE : View.GONE);
        }
        if(appLovinImageView != null){
            appLovinImageView.setVisibility(type == 4 ? View.VISIBLE: View.GONE);
        }
        if(mtgAdChoice != null){
            mtgAdChoice.setVisibility(type == 6 ? View.VISIBLE: View.GONE);
        }
        if(mtgMediaView != null){
            mtgMediaView.setVisibility(type == 6 ? View.VISIBLE: View.GONE);
        }
    }
}
