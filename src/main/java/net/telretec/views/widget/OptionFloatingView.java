/*
 * A floating button that the user can drag inside its parent or tap to open a request screen. It
 * inflates its content from a layout and positions itself by rewriting its start and top margins.
 * On the first measure with a known parent size, it places itself at the parent's right limit and
 * three quarters of the way down. Touch handling separates taps from drags with an 8 dp threshold.
 * While attached it listens on the default EventBus and hides itself when the main page at
 * position 2 is selected.
 */
package net.telretec.views.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.event.OnMainPageSelectEvent;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.RequestModFragment;
import net.telretec.util.DpiUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OptionFloatingView extends LinearLayout implements View.OnTouchListener {

    /**
     * Set once the current gesture moves past minDistance; a tap is reported only while it stays
     * false.
     */
    private boolean moved;
    /**
     * Touch point inside this view at ACTION_DOWN, kept so the view does not jump under the finger
     * while dragging.
     */
    private float x0, y0;
    private int minDistance;
    /**
     * Parent size and screen origin are refreshed on each measure and used to clamp margins and
     * convert raw touch coordinates.
     */
    private int parentX;
    private int parentY;
    private int parentW;
    private int parentH;
    private boolean positionInitialized;

    public OptionFloatingView(Context context) {
        super(context);
        init();
    }

    public OptionFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OptionFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public OptionFloatingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        minDistance = DpiUtil.dp2px(getContext(), 8);
        @SuppressLint("InflateParams") View view = View.inflate(getContext(), R.layout.floating_option, null);
        addView(view);
    }

    /**
     * Clamps each axis to [0, parent size - own size - 12]: with a 1080 px parent and a 150 px
     * width, x stays within 0 to 918. Does nothing unless the layout params support margins.
     */
    private void setMargin(int x, int y) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof MarginLayoutParams) {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) layoutParams;
            int maxX = parentW - getMeasuredWidth() - 12;
            int maxY = parentH - getMeasuredHeight() - 12;
            marginLayoutParams.setMarginStart(Math.max(Math.min(x, maxX), 0));
            marginLayoutParams.topMargin = Math.max(Math.min(y, maxY), 0);
            setLayoutParams(marginLayoutParams);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to attachment and undone in onDetachedFromWindow, so a detached
        // view gets no events.
        EventBus.getDefault().register(this);
    }

    public void onClick() {
        // Posts only when Auth.getInstance().isSignedInElse returns true; a sticky post still
        // reaches a subscriber that registers later.
        if (Auth.getInstance().isSignedInElse(getContext())) {
            EventBus.getDefault().postSticky(new StartBrotherEvent(RequestModFragment.newInstance(null)));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainPageSelectEvent(OnMainPageSelectEvent event) {
        // GONE also removes the view from layout, unlike INVISIBLE.
        setVisibility(event.getPosition() == 2 ? GONE : VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup viewGroup = (ViewGroup) getParent();
        if (viewGroup != null) {
            parentW = viewGroup.getWidth();
            parentH = viewGroup.getHeight();

            int[] position = new int[2];
            viewGroup.getLocationOnScreen(position);
            parentX = position[0];
            parentY = position[1];

            // Placement runs once, on the first measure after the parent has a non-zero size; x =
            // parentW is clamped to the right limit, and with parentH 1600, y starts at 1200
            // before clamping.
            if (parentW > 0 && parentH > 0 && !positionInitialized) {
                positionInitialized = true;
                int x = parentW;
                int y = (int) (0.75f * parentH);
                setMargin(x, y);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x0 = event.getX();
                y0 = event.getY();
                moved = false;
                setAlpha(0.5f);
                return true;
            case MotionEvent.ACTION_UP:
                setAlpha(1f);
                if (!moved) {
                    onClick();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Squared distances are compared so no square root is needed.
                double d = Math.pow(x0 - event.getX(), 2) + Math.pow(y0 - event.getY(), 2);
                if (!moved && d > Math.pow(minDistance, 2)) {
                    moved = true;
                }
                if (moved) {
                    // The raw screen position minus the parent's screen origin and the grab offset
                    // gives the new top-left corner inside the parent.
                    int x = (int) (event.getRawX() - parentX - x0);
                    int y = (int) (event.getRawY() - parentY - y0);
                    setMargin(x, y);
                }
                return true;
            default:
                // Other actions fall through to LinearLayout's default handling.
                return super.onTouchEvent(event);
        }
    }

}
