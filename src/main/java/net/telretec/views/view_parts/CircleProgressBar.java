/*
 * Shows a circular progress ring with a small icon button centred on top of it, and tracks whether
 * a task is running. The constructor builds the ring first and the button second, so the button is
 * drawn above the ring. Progress and status calls change only the ring value, the button's icon
 * and the isRunning flag. Colours are chosen once, at construction, from Constant.NIGHT_MODE and
 * Constant.CURRENT_THEME_COLOR.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.lzyzsd.circleprogress.DonutProgress;

import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;

public class CircleProgressBar extends RelativeLayout {

    private DonutProgress circleProgress;
    private ImageView mButton;
    private boolean isRunning = false;
    /**
     * Field initialisers run after super(context), so getContext() is already valid here; this
     * 64dp value sizes both this view and the ring.
     */
    private int size = DpiUtil.dp2px(getContext(), 64);

    @SuppressWarnings("deprecation")
    public CircleProgressBar(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(size, size));
        // The ring is built before the button because RelativeLayout draws later children on top;
        // swapping these calls would hide the 28dp button under the ring.
        initDonutProgress();
        initOnTopButton();
    }

    private void initDonutProgress() {
        circleProgress = new DonutProgress(getContext());

        circleProgress.setFinishedStrokeWidth(DpiUtil.dp2px(getContext(), 5));
        circleProgress.setUnfinishedStrokeWidth(DpiUtil.dp2px(getContext(), 5));
        // With a max of 100, setProgress(40) fills 40% of the ring.
        circleProgress.setMax(100);

        LayoutParams layoutParams = new LayoutParams(size, size);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        circleProgress.setLayoutParams(layoutParams);
        if (!Constant.NIGHT_MODE)
            circleProgress.setFinishedStrokeColor(Constant.CURRENT_THEME_COLOR);
        else
            circleProgress.setFinishedStrokeColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

        circleProgress.setTextColor(Constant.CURRENT_THEME_COLOR);

        // Empty text leaves no label in the ring's centre, which is where the button sits.
        circleProgress.setText("");
        circleProgress.setProgress(0);

        addView(circleProgress);
    }

    private void initOnTopButton() {
        mButton = new ImageView(getContext());

        LayoutParams layoutParams = new LayoutParams(
                DpiUtil.dp2px(getContext(), 28), DpiUtil.dp2px(getContext(), 28));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mButton.setLayoutParams(layoutParams);
        mButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

        if (!Constant.NIGHT_MODE) {
            mButton.setBackgroundColor(Color.WHITE);
            mButton.setColorFilter(Constant.CURRENT_THEME_COLOR);
        } else {
            mButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_color_night));
            mButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.item_background_night));
        }

        addView(mButton);
    }

    public float getProgress() {
        return circleProgress.getProgress();
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Any progress update also marks the task as running and shows the pause icon, so no separate
     * setStatusRunning call is needed.
     */
    public void setProgress(int progress) {
        circleProgress.setProgress(progress);
        mButton.setImageResource(R.drawable.ic_action_pause);
        isRunning = true;
    }

    /**
     * Leaves the same state as a pause, but shows the resume icon instead of play.
     */
    public void setStatusError() {
        mButton.setImageResource(R.drawable.ic_resume);
        isRunning = false;
    }

    public void setStatusPause() {
        mButton.setImageResource(R.drawable.ic_action_play);
        isRunning = false;
    }

    public void setStatusRunning() {
        mButton.setImageResource(R.drawable.ic_action_pause);
        isRunning = true;
    }
}
