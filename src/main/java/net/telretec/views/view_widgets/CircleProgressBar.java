/*
 * Stacks a 64dp circular progress ring with a 28dp play, pause or resume button centered on top of
 * it. Each public setter swaps the button image and keeps an isRunning flag in step, so callers
 * can read back both the current progress and whether a task is shown as running. Colors follow
 * the theme color by day and fixed resource colors at night, chosen once at construction.
 */
package net.telretec.views.view_widgets;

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
    /**
     * Reflects only the last setter called: setProgress and setRunning set it, while setPause and
     * setError clear it.
     */
    private boolean isRunning = false;
    /**
     * Field initializers run after super(context), so getContext() is available for the dp
     * conversion.
     */
    private int size = DpiUtil.dp2px(getContext(),64);

    public CircleProgressBar(Context context) {
        super(context);
        setLayoutParams(new RelativeLayout.LayoutParams(size,size));
        initDonutProgress();
        initOnTopButton();

    }

    private void initDonutProgress(){
        circleProgress = new DonutProgress(getContext());
        circleProgress.setFinishedStrokeWidth(DpiUtil.dp2px(getContext(),5));
        circleProgress.setUnfinishedStrokeWidth(DpiUtil.dp2px(getContext(),5));
        // Progress values are on a 0 to 100 scale.
        circleProgress.setMax(100);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size,size);
        // Ring and button are both centered, so the 28dp button sits inside the 64dp ring with its
        // 5dp strokes.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        circleProgress.setLayoutParams(params);
        if(!Constant.NIGHT_MODE){
            circleProgress.setFinishedStrokeColor(Constant.CURRENT_THEME_COLOR);
        }else {
            circleProgress.setFinishedStrokeColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
        }
        circleProgress.setTextColor(Constant.CURRENT_THEME_COLOR);
        circleProgress.setText("");
        circleProgress.setProgress(0);

        addView(circleProgress);
    }

    private void initOnTopButton(){
        mButton = new ImageView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DpiUtil.dp2px(getContext(),28), DpiUtil.dp2px(getContext(),28));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mButton.setLayoutParams(params);
        mButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

        if(Constant.NIGHT_MODE){
            mButton.setColorFilter(ContextCompat.getColor(getContext(),R.color.text_color_night));
            // Night mode paints the button background in the night item color behind a tinted
            // icon.
            mButton.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.item_background_night));;
        }else {
            mButton.setBackgroundColor(Color.WHITE);
            mButton.setColorFilter(Constant.CURRENT_THEME_COLOR);
        }
        addView(mButton);
    }

    /**
     * Any progress update also shows the pause icon and marks the bar as running.
     */
    public void setProgress(int i){
        circleProgress.setProgress(i);
        mButton.setImageResource(R.drawable.ic_action_pause);
        isRunning = true;
    }

    public void setRunning(){
        mButton.setImageResource(R.drawable.ic_action_pause);
        isRunning = true ;
    }

    public void setPause(){
        mButton.setImageResource(R.drawable.ic_action_play);
        isRunning = false ;
    }

    public void setError(){
        // The error state shows the resume icon and counts as not running.
        mButton.setImageResource(R.drawable.ic_resume);
        isRunning = false ;
    }

    public float getProgress(){
        return  circleProgress.getProgress();
    }

    public boolean isRunning(){
        return isRunning;
    }
}
