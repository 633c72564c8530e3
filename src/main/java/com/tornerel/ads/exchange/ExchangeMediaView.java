/*
 * Plays one VAST video ad in an inflated layout with a VideoView, a progress bar, a mute toggle
 * and a replay overlay, and sends the ad's tracking events. initVideoView wires the player
 * callbacks, sets the video path and at once fires the impression and onAdShown, so
 * registerAdListener and setAutoPlay must be called before it. When the player is prepared, the
 * start event is sent once and a 500 ms timer drives the progress bar and quartile events;
 * completion is sent once, and detaching the view stops the timer and reports the ad as closed.
 * One-shot flags keep each tracking event from being sent twice.
 */
package com.tornerel.ads.exchange;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.tornerel.ads.exchange.util.ExchangeLog;
import com.tornerel.ads.exchange.inner.common.ClickResult;
import com.tornerel.ads.exchange.inner.common.UrlHandler;
import com.tornerel.ads.exchange.inner.vast.VastTracker;
import com.tornerel.ads.exchange.inner.vast.util.VastUtils;
import com.tornerel.ads.exchange.inner.vast.model.VastAd;

import java.util.Timer;
import java.util.TimerTask;

public class ExchangeMediaView extends FrameLayout {
    /**
     * Wanted mute state; it is stored even before a player exists and applied in onPrepared.
     */
    private boolean muted = false;
    private boolean autoPlay = false;
    private Context context;
    private VastAd vastAd;
    private VideoView videoView;

    private ProgressBar progressBar;
    private ImageView muteButton;
    private ImageView pauseButton;
    private MediaPlayer mediaPlayer;
    private ExchangeRewardedVideoAdListener listener;
    /**
     * Set on the first prepare so the start event and the progress timer happen only once, even if
     * the player is prepared again.
     */
    private boolean started;
    /**
     * Set when playback ends; playVideo() and onPrepared read it to resume or to jump to the end
     * instead of starting over.
     */
    private boolean completed;
    private boolean firstQuartileReported;
    private boolean midPointReported;
    private boolean thirdQuartileReported;
    private boolean completionReported;
    /**
     * Position in ms to seek to on prepare; a positive value triggers the seek, after which it is
     * set to -1.
     */
    private int seekPosition;
    private Timer timer;
    private TimerTask progressTask;

    public ExchangeMediaView(Context context) {
        this(context, null);
    }

    public ExchangeMediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExchangeMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initLayout(context);
    }

    public void registerAdListener(ExchangeRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    private void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tornerel_ads_mediaview_layout, this);
        setupMuteButton();
        setupPauseButton();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void playVideo() {
        // After completion the VideoView is resumed rather than started, and the flag is cleared
        // so the progress timer updates again.
        if (completed) {
            completed = false;
            this.videoView.resume();
        } else {
            this.videoView.start();
        }
    }

    public void pauseVideo() {
        this.videoView.pause();
    }

    private void setupPauseButton() {
        pauseButton = (ImageView) findViewById(R.id.media_view_pause);
        // Replay overlay: a touch hides it and starts playback only once a player has been
        // prepared; returning true consumes the touch.
        pauseButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pauseButton.setVisibility(GONE);
                if (mediaPlayer != null) {
                    playVideo();
                }
                return true;
            }
        });
    }

    private void setupMuteButton() {
        muteButton = (ImageView) findViewById(R.id.media_view_mute);
        // Selected means sound on: setMute selects the button when unmuting, and the touch handler
        // mutes when it is selected.
        muteButton.setSelected(muted);
        muteButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on ACTION_UP and only after prepare, so one tap toggles once.
                if (event.getAction() == MotionEvent.ACTION_UP && mediaPlayer != null) {
                    try {
                        if (muteButton.isSelected()) {
                            setMute(true);
                        } else {
                            setMute(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Volume 0 is silent and 1 is full for each channel; the button's selected state is flipped to
     * match.
     */
    private void setMute(boolean mute) {
        this.muted = mute;
        if (mediaPlayer != null) {
            try {
                if (mute) {
                    mediaPlayer.setVolume(0, 0);
                    muteButton.setSelected(false);
                } else {
                    mediaPlayer.setVolume(1, 1);
                    muteButton.setSelected(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void initVideoView(VastAd vastAd) {
        this.vastAd = vastAd;
        videoView = (VideoView) findViewById(R.id.media_view_videoView);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Kept for the mute and replay handlers, which do nothing until it is set.
                mediaPlayer = mp;
                // A player prepared again after completion seeks to the end and returns, so the ad
                // does not play again by itself.
                if (completed) {
                    mediaPlayer.seekTo(mediaPlayer.getDuration());
                    return;
                }
                // With autoPlay the replay overlay is hidden before playback starts.
                if (autoPlay && pauseButton.getVisibility() == VISIBLE) {
                    pauseButton.setVisibility(GONE);
                }
                setMute(muted);
                // Playback after a seek starts from this listener, not from the else branch below.
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        ExchangeLog.log("ExchangeMediaView", "seekComplete");
                        playVideo();
                    }
                });
                ExchangeLog.log("ExchangeMediaView", "onPrepared, duration: " + mp.getDuration());
                if (!started) {
                    //Report Event
                    started = true;
                    // Started here, once the duration is known, because the progress bar's maximum
                    // is taken from it.
                    startProgressTimer();
                    trackStart();
                }
                // Example: seekPosition 5000 seeks to 5 s and plays when the seek completes; 0 or
                // -1 plays from the start.
                if (seekPosition > 0) {
                    ExchangeLog.log("ExchangeMediaView", "seekTo: " + seekPosition);
                    videoView.seekTo(seekPosition);
                    seekPosition = -1;
                } else {
                    playVideo();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ExchangeLog.log("ExchangeMediaView", "onCompletion");
                completed = true;
                // Completion is sent once, even when autoPlay loops the video.
                if (!completionReported) {
                    completionReported = true;
                    trackComplete();
                }
                // With autoPlay, completed is true so playVideo() resumes and loops; otherwise
                // playback stops and the overlay offers a replay.
                if (autoPlay) {
                    playVideo();
                } else {
                    videoView.pause();
                    videoView.stopPlayback();
                    pauseButton.setVisibility(VISIBLE);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ExchangeLog.log("ExchangeMediaView", "onError: " + what + ", " + extra);
                // Returning false leaves the error unhandled, so VideoView's own error handling
                // runs.
                return false;
            }
        });
        // setOnInfoListener exists on VideoView only from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
        }
        videoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Opens the click-through URL; success and failure results are ignored.
                new UrlHandler.UrlHandlerBuilder()
                        .setFlags(UrlHandler.FLAG_DEFAULT)
                        .setListener(new UrlHandler.UrlHandlerListener() {
                            @Override
                            public void urlHandlingFailed(String url, ClickResult result) {

                            }

                            @Override
                            public void urlHandlingSucceeded(String url, ClickResult result) {

                            }
                        })
                        .build()
                        .handle(context, ExchangeMediaView.this.vastAd.getClickThroughUrl());

                // Report Click
                trackClick();
                if (listener != null) {
                    listener.onAdClicked();
                }
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });
        // Uses the playable URL from VastUtils when it returns one, falling back to the raw video
        // URL.
        if (TextUtils.isEmpty(VastUtils.getPlayableUrl(vastAd.getVideoUrl()))) {
            videoView.setVideoPath(vastAd.getVideoUrl());
        } else {
            videoView.setVideoPath(VastUtils.getPlayableUrl(vastAd.getVideoUrl()));
        }

        /*
            Track Impression Event When Container Shown.
         */
        trackImpression();
        if (listener != null) {
            listener.onAdShown();
        }
    }

    private void startProgressTimer() {
        progressBar = (ProgressBar) findViewById(R.id.media_view_progress);
        // Duration is in milliseconds, so the bar tracks the current position in ms directly.
        progressBar.setMax(videoView.getDuration());
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // Timer runs on its own background thread, so views are read and updated through a
                // runnable posted to the main thread.
                if (!completed) {
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: 12000 of 20000 ms gives 0.6, which passes the 0.5
                                    // check and sends the midpoint once; marks are checked from
                                    // highest down, so each tick sends at most one event.
                                    float percent = (float) videoView.getCurrentPosition()
                                            / videoView.getDuration();
                                    progressBar.setProgress(videoView.getCurrentPosition());
                                    if (percent >= 0.75f) {
                                        if (!thirdQuartileReported) {
                                            ExchangeLog.log("ExchangeMediaView", "report ThirdQuartile Event");
                                            thirdQuartileReported = true;
                                            // Report Third Quartile Event
                                            trackQuartile(0.75f);
                                        }
                                    } else if (percent >= 0.5f) {
                                        if (!midPointReported) {
                                            ExchangeLog.log("ExchangeMediaView", "report MidPoint Event");
                                            midPointReported = true;
                                            // Report Mid Point Event
                                            trackQuartile(0.5f);
                                        }
                                    } else if (percent >= 0.25f) {
                                        if (!firstQuartileReported) {
                                            ExchangeLog.log("ExchangeMediaView", "report FirstQuartile Event");
                                            firstQuartileReported = true;
                                            // Report First Quartile Event
                                            trackQuartile(0.25f);
                                        }
                                    }
                                }
                            });
                }
            }
        };
        timer = new Timer();
        // Polls every 500 ms starting at once, until cancelled in onDetachedFromWindow.
        timer.schedule(progressTask, 0, 500);
    }

    /*
        Report Event
     */
    private void trackImpression() {
        // Impression, complete and click URLs go through fire(); start and quartile lists are
        // first expanded, the quartile list for the given fraction, and sent with send().
        VastTracker.fire(context, vastAd.getImpressions());
    }

    private void trackStart() {
        VastTracker.send(context, VastTracker.expand(vastAd.getStarts()));
    }

    private void trackQuartile(float percent) {
        VastTracker.send(context, VastTracker.expand(vastAd.getQuartiles(), percent));
    }

    private void trackComplete() {
        VastTracker.fire(context, vastAd.getCompletes());
    }

    private void trackClick() {
        VastTracker.fire(context, vastAd.getClicks());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (progressTask != null) {
            ExchangeLog.log("ExchangeMediaView", "cancel progress task");
            progressTask.cancel();
        }
        if (timer != null) {
            ExchangeLog.log("ExchangeMediaView", "cancel timer");
            timer.cancel();
        }
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
