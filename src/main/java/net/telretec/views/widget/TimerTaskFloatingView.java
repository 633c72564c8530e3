/*
 * A draggable floating badge that counts down to the user's next claim and sends claim requests to
 * the user web service. Every server reply passes through one observer into onClaimResponse, where
 * status 1 shows "Claim", status 2 starts a countdown from the returned seconds, and any other
 * status hides the badge. The countdown is a chain of one-second postDelayed runnables;
 * unscheduleTimer bumps scheduleSerial so that a pending runnable stops re-posting itself. Auth
 * state changes and window visibility start, stop and refresh the timer. Touch handling tells a
 * drag, which moves the view by its margins inside the parent, from a tap, which claims.
 */
package net.telretec.views.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseUser;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.model.ClaimResponse;
import net.telretec.model.UserResult;
import net.telretec.util.DpiUtil;
import net.telretec.util.StringUtil;
import net.telretec.util.ToastUtil;
import net.telretec.web_service.HttpMethods;

public class TimerTaskFloatingView extends LinearLayout implements View.OnTouchListener, Auth.AuthStateListener {

    private static final long delayTime = 1000;
    private Observer<ClaimResponse> claimObserver;
    private float x0, y0;
    private int minDistance;
    private int parentX, parentY, parentW, parentH;
    private TextView timerTextView;
    /**
     * A generation counter: each runnable remembers the value current when it was created and
     * re-posts only while the counter still matches.
     */
    private long scheduleSerial = 0;
    /**
     * This is the elapsedRealtime of the last periodic tick request. It is Long.MAX_VALUE while
     * stopped, so the 29-second check in scheduleOnce can never pass.
     */
    private long startTime;
    /**
     * Remaining countdown in milliseconds. It is -1 in status 1, so updateTime shows "Claim".
     */
    private long timeOut = 0;
    private boolean positionInitialized, windowVisible = false, moved;

    public TimerTaskFloatingView(Context context) {
        super(context);
        init();
    }

    public TimerTaskFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimerTaskFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TimerTaskFloatingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void claim() {
        HttpMethods.getUserV2Instance().claim(claimObserver);
    }

    private void claimTick() {
        HttpMethods.getUserV2Instance().claimTick(claimObserver);
    }

    /**
     * Left-pads with zeros to at least two characters, so 5 becomes "05" while 123 stays "123".
     */
    private String fill0(Object obj) {
        String x = obj == null ? "" : obj.toString();
        while (x.length() < 2) x = "0" + x;
        return x;
    }

    private void fixMargin() {
        // Posted so that it runs after layout, when the measured size reflects new text. The view
        // is pulled back only if it overshoots the right or bottom bound, keeping a 12 px gap, and
        // is then clamped to at least 0.
        post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = ((ViewGroup.MarginLayoutParams) layoutParams);
                    int x = marginLayoutParams.getMarginStart();
                    int y = marginLayoutParams.topMargin;

                    final int margin = 12;
                    int maxX = parentW - margin - getMeasuredWidth();
                    int maxY = parentH - margin - getMeasuredHeight();

                    if (x > maxX || y > maxY) {
                        marginLayoutParams.setMarginStart(Math.max(Math.min(x, maxX), 0));
                        marginLayoutParams.topMargin = Math.max(Math.min(y, maxY), 0);
                        setLayoutParams(marginLayoutParams);
                    }
                }
            }
        });
    }

    /**
     * For example, 125000 ms gives 125 s, which formats as "02:05". Minutes are not capped, so
     * 3700 s gives "61:40".
     */
    private String formatTime(long timeout) {
        int time = (int) (timeout / 1000);
        int min = time / 60;
        int sec = time % 60;
        return fill0(min) + ":" + fill0(sec);
    }

    private void init() {
        claimObserver = new Observer<ClaimResponse>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showResponseDataError(getContext());
            }

            @Override
            public void onNext(ClaimResponse data) {
                onClaimResponse(data);
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        };
        // Finger movement beyond 8 dp turns a press into a drag instead of a tap.
        minDistance = DpiUtil.dp2px(getContext(), 8.f);
        View view = View.inflate(getContext(), R.layout.floating_timer_task, null);
        addView(view);
        timerTextView = (TextView) view.findViewById(R.id.text_timer_task);
        // The badge stays hidden until a claim status response or a sign-out decides what to show.
        setVisibility(GONE);
    }

    private void onClaimResponse(ClaimResponse claimResponse) {
        // A positive numeric act shows a toast, and a value that does not parse is ignored. The
        // wallet balance is refreshed whenever act is present, even when it is zero or does not
        // parse.
        if (claimResponse.getAct() != null) {
            try {
                if (Float.parseFloat(claimResponse.getAct()) > 0) {
                    new ToastUtil(AppApplication.getContext(), "ACT + " + StringUtil.toPlainString(claimResponse.getAct()), 0)
                            .show();
                }
            } catch (Exception ex) {
                // DoNothing
            }
            Auth.getInstance().refreshWalletBalance();
        }
        switch (claimResponse.getStatus()) {
            case 1:
                setVisibility(VISIBLE);
                timeOut = -1;
                unscheduleTimer();
                updateTime();
                break;
            case 2:
                setVisibility(VISIBLE);
                // The server countdown is in seconds; it is converted to milliseconds to match the
                // one-second decrements.
                timeOut = claimResponse.getCountdown() * 1000L;
                scheduleTimer();
                break;
            default:
                unscheduleTimer();
                setVisibility(GONE);
        }
    }

    private void refreshClaimStatus() {
        if (Auth.getInstance().isSignedIn()) {
            HttpMethods.getUserV2Instance().getClaimStatus(claimObserver);
        }
    }

    private void scheduleOnce() {
        postDelayed(new Runnable() {
            // The serial is captured when the runnable is created. After unscheduleTimer, a
            // runnable already posted still runs its body once but does not re-post.
            private final long serial = scheduleSerial;

            @Override
            public void run() {
                timeOut -= 1000;
                // Integer division truncates toward zero, so this fires only once timeOut reaches
                // -1000 or less. Starting from 2000, the runs give 1000, then 0 (shown as
                // "Claim"), then -1000, which sends the tick and stops the chain.
                if (timeOut / 1000 < 0) {
                    claimTick();
                    unscheduleTimer();
                } else {
                    long t0 = SystemClock.elapsedRealtime();
                    // While counting down, a claimTick is sent each time 29 seconds have passed
                    // since the last one, and the reference time moves forward.
                    if (t0 - 29000 >= startTime) {
                        startTime = t0;
                        claimTick();
                    }
                }
                updateTime();
                if (serial == scheduleSerial)
                    scheduleOnce();
            }
        }, 1000);
    }

    private void scheduleTimer() {
        // The previous chain is stopped first, so that two chains never decrement timeOut at the
        // same time. The text is updated at once, and the first decrement comes one second later.
        unscheduleTimer();
        startTime = SystemClock.elapsedRealtime();
        post(new Runnable() {
            @Override
            public void run() {
                updateTime();
            }
        });
        scheduleOnce();
    }

    /**
     * The margin start is clamped to 0 through parentW - 12 - measured width, and the top margin
     * likewise against parentH. Without MarginLayoutParams from the parent, nothing moves.
     */
    private void setMargin(int x, int y) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = ((ViewGroup.MarginLayoutParams) layoutParams);
            final int margin = 12;
            int maxX = parentW - margin - getMeasuredWidth();
            int maxY = parentH - margin - getMeasuredHeight();
            marginLayoutParams.setMarginStart(Math.max(Math.min(x, maxX), 0));
            marginLayoutParams.topMargin = Math.max(Math.min(y, maxY), 0);
            setLayoutParams(marginLayoutParams);
        }
    }

    private void unscheduleTimer() {
        startTime = Long.MAX_VALUE;
        scheduleSerial++;
    }

    private void updateTime() {
        // Signed-out users see the token symbol, and a tap then goes through isSignedInElse.
        // fixMargin runs after every text change because the width of the text can push the badge
        // past the edge.
        if (!Auth.getInstance().isSignedIn()) {
            timerTextView.setText(R.string.token_symbol);
        } else if (timeOut > 0) {
            int time = (int) (timeOut / 1000);
            int min = time / 60;
            int sec = time % 60;
            timerTextView.setText(formatTime(timeOut));
        } else {
            timerTextView.setText("Claim");
        }
        fixMargin();
    }

    @Override
    public void onAssetsUpdate(Auth.TokenAssets tokenAssets) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach, so a detached view receives no auth
        // callbacks.
        Auth.getInstance().addAuthStateListeners(this);
    }

    @Override
    public void onAuthStateChanged(boolean isSignedIn, UserResult.UserData config, FirebaseUser firebaseUser) {
        // On sign-in the badge hides until the claim status reply chooses a state. On sign-out the
        // countdown stops and the badge shows the token symbol.
        if (isSignedIn) {
            setVisibility(GONE);
            refreshClaimStatus();
        } else {
            unscheduleTimer();
            setVisibility(VISIBLE);
            updateTime();
        }
    }

    public void onClick() {
        if (Auth.getInstance().isSignedInElse(getContext())) {
            claim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Auth.getInstance().removeAuthStateListeners(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's size and screen origin are recorded on each measure, for clamping and for
        // converting raw touch coordinates. The parent reports 0 until it has been laid out, so
        // the initial placement waits for a non-zero size. That placement is x = parentW, clamped
        // to the right edge, at 75% of the height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parentW = parent.getWidth();
            parentH = parent.getHeight();
            int[] locations = new int[2];
            parent.getLocationOnScreen(locations);
            parentX = locations[0];
            parentY = locations[1];
            if (!positionInitialized && parentW > 0 && parentH > 0) {
                positionInitialized = true;
                setMargin(parentW, (int) (parentH * 0.75f));
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The press point inside the view is kept as the grab offset, and the half alpha
                // gives pressed feedback.
                x0 = event.getX();
                y0 = event.getY();
                moved = false;
                setAlpha(0.5f);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved) {
                    double x2 = Math.pow(x0 - event.getX(), 2.);
                    double y2 = Math.pow(y0 - event.getY(), 2.);
                    // Squared distances are compared, so no square root is needed. Once the
                    // threshold is passed, moved stays true until the next ACTION_DOWN.
                    if (x2 + y2 > Math.pow(minDistance, 2.)) {
                        moved = true;
                    }
                }
                if (moved) {
                    // Raw screen position minus the parent's screen origin minus the grab offset
                    // keeps the grabbed point under the finger.
                    setMargin((int) (event.getRawX() - parentX - x0), (int) (event.getRawY() - parentY - y0));
                }
                return true;
            case MotionEvent.ACTION_UP:
                setAlpha(1.f);
                // A press counts as a tap only if it never passed the drag threshold.
                if (!moved) {
                    onClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        boolean visible = visibility == VISIBLE;
        // The code acts only on a real change of visibility. Becoming visible while signed in
        // restarts the chain from the current timeOut and asks for fresh status, whose reply may
        // replace that countdown.
        if (windowVisible != visible) {
            windowVisible = visible;
            if (windowVisible) {
                if (Auth.getInstance().isSignedIn()) {
                    scheduleTimer();
                    refreshClaimStatus();
                }
            } else {
                unscheduleTimer();
            }
        }
    }

}
