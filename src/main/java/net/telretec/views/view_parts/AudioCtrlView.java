/*
 * Builds an audio control panel entirely in code: a seek bar, a row with the current and total
 * time, a 48dp play/pause image and a row of three playback-speed labels, stacked vertically in
 * that order. Playback itself lives outside the view. The play button and the seek bar report
 * through the PlayButtonCLick listener, and the host pushes state back with setMaxProgress,
 * setProgress, the time setters and setToStop. The speed labels call MediaService directly, and
 * only while it reports playing. isPlaying mirrors the last setToStop call and decides which
 * callback a click fires; isTouched lets the host skip progress updates while the user drags.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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

    /**
     * Callbacks to the host. resumePlaying and stopPlaying receive the seek bar's current
     * progress. onProgressChange receives the progress where the user released the thumb.
     */
    public interface PlayButtonCLick{
        void resumePlaying(int pos);

        void stopPlaying(int pos);

        void onProgressChange(int currentProgress);
    }

    private SeekBar mSeekBar;
    private TextView totalTv, currentTv;
    private ImageView button;
    private RelativeLayout timeLayout;
    /**
     * isPlaying changes only through setToStop. isTouched is true between onStartTrackingTouch and
     * onStopTrackingTouch.
     */
    private boolean isPlaying = false, isTouched = false;
    private TextView x1speed, x1_5speed, x2speed;

    /**
     * Hosts that push the playback position periodically should check this before calling
     * setProgress, so an update does not move the thumb while the user is dragging it.
     */
    public boolean notChangingProgress() {
        return !isTouched;
    }

    /**
     * Progress values are shown through TimeUtil.ms2Min, so the max and the progress must use the
     * unit that method expects.
     */
    public void setMaxProgress(int length) {
        mSeekBar.setMax(length);
    }

    /**
     * This fires onProgressChanged, which also rewrites currentTv, so the time label follows
     * without a separate setCurrentTime call.
     */
    public void setProgress(int pos) {
        mSeekBar.setProgress(pos);
    }

    public void setCurrentTime(String time) {
        currentTv.setText(time);
    }

    public void setTotalTime(String time) {
        totalTv.setText(time);
    }

    private PlayButtonCLick mPlayButtonCLick;

    public void setPlayerListener(PlayButtonCLick clk) {
        mPlayButtonCLick = clk;
    }

    public AudioCtrlView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        initView();
    }

    /**
     * Highlights the given label and resets the other two, so at most one of the three speed
     * labels looks selected at a time.
     */
    private void setClickStatus(TextView view) {
        setClicked(view);
        if (view == x1speed) {
            setNormal(x1_5speed);
            setNormal(x2speed);
        } else if (view == x1_5speed) {
            setNormal(x1speed);
            setNormal(x2speed);
        } else if (view == x2speed) {
            setNormal(x1_5speed);
            setNormal(x1speed);
        }
    }

    private void setClicked(TextView view) {
        view.setBackgroundColor(0xffffffff);
        view.setTextColor(0xff000000);
    }

    private void setNormal(TextView view) {
        view.setBackgroundColor(0x00000000);
        view.setTextColor(0xffffffff);
    }

    /**
     * Clears every speed highlight. It runs after a seek, so no speed is shown as selected once
     * the thumb has been moved.
     */
    private void setToInitStatus(){
        setNormal(x1_5speed);
        setNormal(x1speed);
        setNormal(x2speed);
    }

    /**
     * Zero width with weight 1 gives each label an equal third of the row. Example: 1.5f renders
     * as "1.5x". A click does nothing unless MediaService reports playing; otherwise the service
     * gets the label's speed and only then is the label highlighted.
     */
    private void formatSpeedTextView(final TextView t, final float speed) {
        t.setTextColor(0xffffffff);
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.gravity = Gravity.CENTER;
        t.setLayoutParams(params);
        t.setGravity(Gravity.CENTER);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        t.setText(String.valueOf(speed) + "x");
        t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MediaService.isPlaying()) {
                    MediaService.intentSetSpeed(getContext(), speed);
                    setClickStatus(t);
                }
            }
        });
    }

    /**
     * alignStart pins the view to the left edge of timeLayout and false pins it to the right, both
     * vertically centred, so the current time sits left and the total sits right.
     */
    private void formatText(TextView view, boolean alignStart) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (alignStart)
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        else
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xffffffff);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        view.setLayoutParams(params);
    }

    /**
     * The button does not change its own icon; it only calls the host, which must call setToStop
     * to update isPlaying and the image. initSpeedView runs at the end, so the speed row sits
     * below the button.
     */
    private void initButton() {
        button = new ImageView(getContext());
        LayoutParams params = new LayoutParams(
                DpiUtil.dp2px(getContext(), 48),
                DpiUtil.dp2px(getContext(), 48)
        );
        params.gravity = Gravity.CENTER;
        button.setLayoutParams(params);
        button.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_action_play));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickUtil.normalClick decides whether this click is handled at all; when it
                // returns false, the host is not called.
                if (ClickUtil.normalClick()) {
                    if (isPlaying) {
                        if (mPlayButtonCLick != null) {
                            mPlayButtonCLick.stopPlaying(mSeekBar.getProgress());
                        }
                    } else {
                        if (mPlayButtonCLick != null) {
                            mPlayButtonCLick.resumePlaying(mSeekBar.getProgress());
                        }
                    }
                }
            }
        });
        addView(button);
        initSpeedView();
    }

    /**
     * Each label is pinned to an opposite edge of timeLayout, so the order in which they are added
     * does not change where they appear.
     */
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
        timeLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        timeLayout.addView(totalTv);
        timeLayout.addView(currentTv);
        addView(timeLayout);
    }

    private void initSeekBar() {
        mSeekBar = new SeekBar(getContext());
        mSeekBar.setFocusable(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The null check is needed because initSeekBar runs before initProgressText, so
                // currentTv does not exist yet when setMax(0) and setProgress(0) below may fire
                // this callback.
                if (currentTv != null) {
                    currentTv.setText(TimeUtil.ms2Min(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The host hears about a seek only on release, not at every step of the drag, and
                // the speed highlights are cleared after it.
                isTouched = false;
                if (mPlayButtonCLick != null) {
                    mPlayButtonCLick.onProgressChange(seekBar.getProgress());
                }
                setToInitStatus();
            }
        });
        // MULTIPLY with opaque white leaves the track colours as they are, while SRC_IN paints the
        // thumb solid white.
        mSeekBar.getProgressDrawable().setColorFilter(0xFFffffff, PorterDuff.Mode.MULTIPLY);
        mSeekBar.getThumb().setColorFilter(0xFFffffff, PorterDuff.Mode.SRC_IN);
        mSeekBar.setLayoutParams(params);
        // The bar starts empty, and progress has no range until the host calls setMaxProgress.
        mSeekBar.setMax(0);
        mSeekBar.setProgress(0);
        addView(mSeekBar);
    }

    private void initSpeedView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(HORIZONTAL);
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        x1speed = new TextView(getContext());
        formatSpeedTextView(x1speed, 1.0f);
        layout.addView(x1speed);
        x1_5speed = new TextView(getContext());
        formatSpeedTextView(x1_5speed, 1.5f);
        layout.addView(x1_5speed);
        x2speed = new TextView(getContext());
        formatSpeedTextView(x2speed, 2.0f);
        layout.addView(x2speed);
        addView(layout);
    }

    private void setToStopStatus() {
        button.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_action_play));
        isPlaying = false;
    }

    private void setToPlayStatus() {
        button.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_action_pause));
        isPlaying = true;
    }

    /**
     * This call order fixes the vertical stacking: seek bar, time row, play button, then the speed
     * row added inside initButton.
     */
    private void initView() {
        initSeekBar();
        initProgressText();
        initButton();
    }

    /**
     * true shows the play icon and marks the panel stopped, so the next button click calls
     * resumePlaying; false shows pause, so the next click calls stopPlaying.
     */
    public void setToStop(boolean isStop) {
        if (isStop)
            setToStopStatus();
        else
            setToPlayStatus();
    }
}
