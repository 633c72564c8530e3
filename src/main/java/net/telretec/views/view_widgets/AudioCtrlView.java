/*
 * Provides a vertical audio control panel: a seek bar, a row with elapsed time on the left and
 * total time on the right, a play/pause icon and a row of 1.0x, 1.5x and 2.0x speed labels. It
 * does not drive playback itself. Clicks and seek releases go to a PlayButtonCLick listener, and
 * the owner pushes state back through setProgress, setMaxProgress, the time setters and setToStop.
 * The isTouched flag, exposed as notChangingProgress, lets the owner skip progress updates while
 * the user drags the thumb.
 */
package net.telretec.views.view_widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.service.MediaService;
import net.telretec.util.ClickUtil;
import net.telretec.util.DpiUtil;
import net.telretec.util.TimeUtil;

public class AudioCtrlView extends LinearLayout {
    private SeekBar mSeekBar;
    private RelativeLayout timeLayout;
    private ImageView button;
    private TextView totalTv, currentTv, x1speed, x1_5speed, x2speed;
    private boolean isPlaying = false;
    /**
     * True between the start and the end of a thumb drag; outside code reads it only through
     * notChangingProgress.
     */
    private boolean isTouched = false;

    public AudioCtrlView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        initView();
    }

    private void initView() {
        initSeekBar();
        initProgressText();
        initButton();
    }

    private void initSeekBar() {
        mSeekBar = new SeekBar(getContext());
        mSeekBar.setFocusable(true);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the bar's progress as time through TimeUtil.ms2Min, so progress must use
                // the same unit as the value given to setMaxProgress. This runs for user drags and
                // for setProgress calls alike.
                if (currentTv != null)
                    currentTv.setText(TimeUtil.ms2Min(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Clears the drag flag before reporting the final position, then sets all speed
                // labels back to unhighlighted.
                isTouched = false;
                if (mPlayButtonCLick != null)
                    mPlayButtonCLick.onProgressChange(seekBar.getProgress());
                setToInitStatus();
            }
        });
        // The bar has max 0 until the owner calls setMaxProgress. The filters tint the track by
        // multiplying it with white and paint the thumb solid white.
        mSeekBar.getProgressDrawable().setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
        mSeekBar.getThumb().setColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN);
        mSeekBar.setLayoutParams(layoutParams);
        mSeekBar.setMax(0);
        mSeekBar.setProgress(0);
        addView(mSeekBar);
    }

    private void initProgressText() {
        totalTv = new TextView(getContext());
        formatText(totalTv, false);
        totalTv.setText(TimeUtil.ms2Min(0L));
        totalTv.setPadding(0, 0, DpiUtil.dp2px(getContext(), 5), 0);

        currentTv = new TextView(getContext());
        formatText(currentTv, true);
        currentTv.setText("00:00");
        currentTv.setPadding(DpiUtil.dp2px(getContext(), 5), 0, 0, 0);

        timeLayout = new RelativeLayout(getContext());
        timeLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        timeLayout.addView(totalTv);
        timeLayout.addView(currentTv);

        addView(timeLayout);

    }

    /**
     * isLeft pins the view to the left edge for elapsed time; otherwise it goes to the right edge
     * for total time. Both are vertically centred in the time row.
     */
    private void formatText(TextView textView, boolean isLeft) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (isLeft)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        else
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xffffffff);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        textView.setLayoutParams(layoutParams);
    }

    private void initButton() {
        button = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(DpiUtil.dp2px(getContext(), 48), DpiUtil.dp2px(getContext(), 48));
        layoutParams.gravity = Gravity.CENTER;
        button.setLayoutParams(layoutParams);
        button.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_action_play));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon click never changes the icon or isPlaying itself; it only reports the
                // current seek position, and the owner must call setToStop to switch states. The
                // call is skipped when ClickUtil.normalClick returns false.
                if (ClickUtil.normalClick()) {
                    if (isPlaying) {
                        if (mPlayButtonCLick != null)
                            mPlayButtonCLick.stopPlaying(mSeekBar.getProgress());
                    } else {
                        if (mPlayButtonCLick != null)
                            mPlayButtonCLick.resumePlaying(mSeekBar.getProgress());
                    }
                }
            }
        });
        addView(button);

        initSpeedView();
    }

    private void initSpeedView() {
        LinearLayout speedLayout = new LinearLayout(getContext());
        speedLayout.setOrientation(LinearLayout.HORIZONTAL);
        speedLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        x1speed = new TextView(getContext());
        formatSpeedTextView(x1speed, 1.0f);
        speedLayout.addView(x1speed);

        x1_5speed = new TextView(getContext());
        formatSpeedTextView(x1_5speed, 1.5f);
        speedLayout.addView(x1_5speed);

        x2speed = new TextView(getContext());
        formatSpeedTextView(x2speed, 2.0f);
        speedLayout.addView(x2speed);

        addView(speedLayout);

    }

    /**
     * Weight 1 gives each label an equal third of the row. A click changes speed through
     * MediaService and highlights the label only while MediaService reports playing; otherwise it
     * does nothing.
     */
    private void formatSpeedTextView(TextView textView, final float speed) {
        textView.setTextColor(0xffffffff);
        LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        layoutParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setText(String.valueOf(speed) + "x");
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MediaService.isPlaying()) {
                    MediaService.intentSetSpeed(getContext(), speed);
                    setClickStatus((TextView) v);
                }
            }
        });
    }

    /**
     * Highlights the given label and resets the other two, comparing by reference, so only one
     * label appears selected.
     */
    private void setClickStatus(TextView textView) {
        setClicked(textView);
        if (textView == x1speed) {
            setNormal(x1_5speed);
            setNormal(x2speed);
        } else if (textView == x1_5speed) {
            setNormal(x1speed);
            setNormal(x2speed);
        } else if (textView == x2speed) {
            setNormal(x1speed);
            setNormal(x1_5speed);
        }
    }

    private void setToInitStatus() {
        setNormal(x1_5speed);
        setNormal(x1speed);
        setNormal(x2speed);
    }

    private void setClicked(TextView textView) {
        textView.setBackgroundColor(0xffffffff);
        textView.setTextColor(0xff000000);
    }

    private void setNormal(TextView textView) {
        textView.setBackgroundColor(0x00000000);
        textView.setTextColor(0xffffffff);
    }

    /**
     * With isPlaying false the play icon is shown, and the next click calls resumePlaying.
     */
    private void setToStopStatus() {
        button.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_action_play));
        isPlaying = false;
    }

    private void setToPlayStatus() {
        button.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_action_pause));
        isPlaying = true;
    }

    public void setCurrentTime(String time) {
        currentTv.setText(time);
    }

    public void setTotalTime(String time) {
        totalTv.setText(time);
    }

    public void setProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    public void setMaxProgress(int max) {
        mSeekBar.setMax(max);
    }

    /**
     * signal to update time.
     */
    public boolean notChangingProgress() {
        return !isTouched;
    }

    /**
     * change the button and playing status.
     */
    public void setToStop(boolean isStop) {
        // true shows the play icon and marks the player stopped; false shows the pause icon and
        // marks it playing.
        if (isStop)
            setToStopStatus();
        else
            setToPlayStatus();
    }

    private PlayButtonCLick mPlayButtonCLick;

    public void setPlayerListener(PlayButtonCLick playButtonCLick) {
        this.mPlayButtonCLick = playButtonCLick;
    }

    /**
     * Each callback receives the seek bar position at the moment of the click or release.
     */
    public interface PlayButtonCLick {
        void stopPlaying(int lastTime);

        void resumePlaying(int lastTime);

        void onProgressChange(int progress);
    }
}
