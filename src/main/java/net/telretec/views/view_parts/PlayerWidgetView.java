/*
 * Draws a translucent grey bar with an icon and a one-line title on the left and play/pause and
 * cancel buttons on the right, and forwards button taps to a PlayListener. The isPlaying flag
 * decides whether the play button asks the listener to pause or to start. The flag is changed only
 * by setStopStatus, which also swaps the button image, and by cancel, which clears it without
 * changing the image. The listener does not update the display, so callers must report the new
 * state back through setStopStatus.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import net.telretec.R;
import net.telretec.util.ClickUtil;
import net.telretec.util.DpiUtil;

public class PlayerWidgetView extends RelativeLayout {

    private TextView name;
    private ImageView stopBt, cancelBt, iconView;
    private boolean isPlaying = false;
    private PlayListener mPlayListener;

    public PlayerWidgetView(Context context) {
        super(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.topMargin = DpiUtil.dp2px(getContext(), 5);
        params.bottomMargin = DpiUtil.dp2px(getContext(), 5);
        setLayoutParams(params);
        setBackgroundColor(Color.GRAY);
        // An alpha of 100 out of 255 makes the grey background about 39 percent opaque.
        getBackground().setAlpha(100);
        initView();
    }

    private void initView() {
        int buttonSize = DpiUtil.dp2px(getContext(), 30);
        iconView = new ImageView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        params.addRule(CENTER_VERTICAL);
        iconView.setLayoutParams(params);
        addView(iconView);

        name = new TextView(getContext());
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        name.setMaxLines(1);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setMaxWidth(DpiUtil.dp2px(getContext(), 150));
        name.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.addRule(CENTER_VERTICAL);
        // A left margin of the 30 dp icon plus 5 dp places the title just right of the icon; the
        // 150 dp maximum width with an end ellipsis keeps long titles on one line.
        params1.leftMargin = buttonSize + DpiUtil.dp2px(getContext(), 5);
        name.setLayoutParams(params1);
        addView(name);

        stopBt = new ImageView(getContext());
        stopBt.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.button_desk_player_play));
        stopBt.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        params2.addRule(CENTER_VERTICAL);
        params2.addRule(ALIGN_PARENT_RIGHT);
        // Both buttons align to the parent's right edge; a right margin of two button widths (60
        // dp) leaves room for the cancel button, which sits 10 dp from the edge.
        params2.rightMargin = buttonSize * 2;
        stopBt.setLayoutParams(params2);
        addView(stopBt);

        cancelBt = new ImageView(getContext());
        cancelBt.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_cross_delete));
        cancelBt.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        params3.addRule(RelativeLayout.CENTER_VERTICAL);
        params3.addRule(ALIGN_PARENT_RIGHT);
        params3.rightMargin = DpiUtil.dp2px(getContext(), 10);
        cancelBt.setLayoutParams(params3);
        addView(cancelBt);

        setOnclickEvent();
    }

    private void setOnclickEvent() {
        stopBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap counts only when ClickUtil.normalClick returns true and a listener is set;
                // otherwise it is dropped.
                if (ClickUtil.normalClick())
                    if (mPlayListener != null)
                        if (isPlaying)
                            mPlayListener.pause();
                        else mPlayListener.startPlaying();
            }
        });

        cancelBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.normalClick())
                    if (mPlayListener != null) {
                        mPlayListener.cancel();
                        // Clears the flag so the next play tap calls startPlaying, but the button
                        // image is not reset here; callers use setStopStatus(true) for that.
                        isPlaying = false;
                    }
            }
        });
    }

    private void setToPlayStatus() {
        stopBt.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.button_desk_player_pause));
        isPlaying = true;
    }

    private void setToStopStatus() {
        stopBt.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.button_desk_player_play));
        isPlaying = false;
    }

    public void loadIcon(String iconUrl) {
        if (getContext() != null) {
            // The memory cache is skipped, so each load reads from the disk cache or the network;
            // the placeholder shows while the image loads.
            Glide.with(getContext()).load(iconUrl).apply(new RequestOptions()
                    .skipMemoryCache(true).fitCenter().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.icon_load_onfail)).into(iconView);
        }
    }

    public void setListener(PlayListener listener) {
        mPlayListener = listener;
    }

    /**
     * true means stopped: the play image shows and a tap starts playback; false shows the pause
     * image and a tap pauses.
     */
    public void setStopStatus(boolean current) {
        if (current)
            setToStopStatus();
        else setToPlayStatus();
    }

    public interface PlayListener {
        void startPlaying();

        void pause();

        void cancel();
    }

    public void setTitle(String s) {
        name.setText(s);
    }
}
