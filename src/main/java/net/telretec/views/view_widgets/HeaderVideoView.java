/*
 * Shows a video thumbnail 250 dp tall across the full width, with a large white play button
 * centred over it. setVideoImage fetches the thumbnail with Glide. A tap on the play button posts
 * an OnViewPressed event on the default EventBus, carrying the code 10000 and the id given to
 * setVideoId, so the subscriber to that event decides what happens next. The frame lays a
 * transparent full-size container over the image only to centre the button.
 */
package net.telretec.views.view_widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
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

    private ImageView playBt;
    private LinearLayout btContainer;
    private ImageView videoImage;
    private String url = "";
    private String videoId = "";

    public HeaderVideoView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DpiUtil.dp2px(getContext(), 250)));
        playBt = new ImageView(getContext());
        btContainer = new LinearLayout(getContext());
        videoImage = new ImageView(getContext());

        // setBackgroundColor must come first so that getBackground has a drawable, and alpha 0
        // makes it fully transparent, so the image shows through while the container still fills
        // the frame.
        btContainer.setBackgroundColor(Color.WHITE);
        btContainer.getBackground().setAlpha(0);
        btContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        btContainer.setGravity(Gravity.CENTER);
        playBt.setScaleType(ImageView.ScaleType.FIT_CENTER);
        playBt.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_play_circle_outline));

        LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(DpiUtil.dp2px(getContext(), 96),
                DpiUtil.dp2px(getContext(), 96));
        btParams.gravity = Gravity.CENTER;
        playBt.setLayoutParams(btParams);
        playBt.setColorFilter(Color.WHITE);
        btContainer.addView(playBt);

        videoImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        videoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The night-mode filter is chosen once here and stays on the image until changed by a
        // caller through getVideoImage.
        if (Constant.NIGHT_MODE)
            videoImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.filter_night_image));
        // Order matters: in a FrameLayout later children draw on top, so the button container
        // covers the image.
        addView(videoImage);
        addView(btContainer);
        setOnclickEvent();
    }

    public void setVideLink(String link) {
        url = link;
    }

    private void setOnclickEvent() {
        // Only the button reacts to taps; the rest of the header has no listener set here.
        playBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEvent(10000);
            }
        });
    }

    private void sendEvent(int id) {
        // videoId is read when the click happens, so setVideoId may be called at any time before
        // the tap.
        EventBus.getDefault().post(new OnViewPressed(id, videoId));
    }

    /**
     * Requests the image at screen width by 250 dp, the same height as the frame, and shows the
     * placeholder until it arrives. Any exception from setting up the load is caught and only
     * printed.
     */
    public void setVideoImage(String link){
        try {
            if (getContext() != null) {
                Glide.with(getContext())
                        .load(UrlUtil.getGlideUrl(link))
                        .apply(new RequestOptions()
                                .override(Constant.SCREEN_WIDTH, DpiUtil.dp2px(getContext(), 250))
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .placeholder(R.drawable.icon_load_onfail))
                        .into(videoImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVideoId(String id) {
        videoId = id;
    }

    /**
     * GONE removes the button from layout, so the click event can no longer be posted.
     */
    public void hidePlayBt() {
        playBt.setVisibility(GONE);
    }

    public ImageView getVideoImage() {
        return videoImage;
    }

}
