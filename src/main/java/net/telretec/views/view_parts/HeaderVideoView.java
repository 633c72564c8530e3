/*
 * Builds a 250dp-tall header that shows a cover image with a centred 96dp play button over it, and
 * reports a tap on that button through EventBus. The constructor builds the child views in a fixed
 * order, applies the night-mode tint, and wires the click listener. After construction, callers
 * pass in the video id, which is read at click time. They also pass an image URL, which Glide
 * loads into the full-size image view.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import net.telretec.R;
import net.telretec.event.OnViewPressed;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.UrlUtil;

import org.greenrobot.eventbus.EventBus;

public class HeaderVideoView extends FrameLayout {

    private LinearLayout btContainer;
    private ImageView playBt;
    private ImageView videoImage;
    private String url = "";
    /**
     * Starts as a non-null empty string, and sendEvent reads it only when the button is tapped, so
     * setVideoId can run any time before the click and the latest id is sent.
     */
    private String videoId = "";

    public HeaderVideoView(Context context) {
        super(context);
        initView();
    }

    private void initView() {

        // These are LinearLayout params, so the 250dp height takes effect inside a LinearLayout
        // parent; setVideoImage requests the same height from Glide.
        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpiUtil.dp2px(getContext(), 250)));
        playBt = new ImageView(getContext());
        btContainer = new LinearLayout(getContext());
        videoImage = new ImageView(getContext());
        btContainer.setBackgroundColor(Color.WHITE);
        // An alpha of 0 makes the white background fully transparent, so the container only serves
        // to centre the play button over the image.
        btContainer.getBackground().setAlpha(0);
        btContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        btContainer.setGravity(Gravity.CENTER);

        playBt.setScaleType(ImageView.ScaleType.FIT_CENTER);
        playBt.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_play_circle_outline));
        LinearLayout.LayoutParams playBtParams = new LinearLayout.LayoutParams(DpiUtil.dp2px(getContext(), 96), DpiUtil.dp2px(getContext(), 96));
        playBtParams.gravity = Gravity.CENTER;
        playBt.setLayoutParams(playBtParams);
        playBt.setColorFilter(Color.WHITE);
        btContainer.addView(playBt);

        videoImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The night tint is chosen once, at construction, from Constant.NIGHT_MODE; changing the
        // flag later leaves existing headers untinted or tinted as they were built.
        if (Constant.NIGHT_MODE) {
            videoImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.filter_night_image));
        }
        // A FrameLayout draws later children on top, so adding the image first keeps the button
        // container above it; reversing the two calls would hide the button.
        this.addView(videoImage);
        this.addView(btContainer);
        setOnclickEvent();
    }

    /**
     * Subscribers receive the given view id together with whatever videoId holds at the moment of
     * the tap.
     */
    private void sendEvent(int viewId) {
        EventBus.getDefault().post(new OnViewPressed(viewId, videoId));
    }

    private void setOnclickEvent() {
        playBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the play button posts the event; taps elsewhere on the header send nothing.
                sendEvent(10000);
            }
        });
    }

    public ImageView getVideoImage() {
        return videoImage;
    }

    /**
     * GONE also removes the button from layout, and no method here makes it visible again.
     */
    public void hidePlayBt() {
        playBt.setVisibility(GONE);
    }

    public void setVideLink(String url) {
        this.url = url;
    }

    public void setVideoId(String id) {
        this.videoId = id;
    }

    /**
     * Glide is asked for an image of screen width by 250dp, to match the header, with automatic
     * disk caching and a placeholder while loading; if the context is null or the request throws,
     * the exception is printed and the image view keeps its current content.
     */
    public void setVideoImage(String url) {
        try{
            if (getContext() != null) {
                Glide.with(getContext())
                        .load(UrlUtil.getGlideUrl(url))
                        .apply(new RequestOptions()
                                .override(Constant.SCREEN_WIDTH, DpiUtil.dp2px(getContext(), 250))
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .placeholder(R.drawable.icon_load_onfail)).into(videoImage);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
