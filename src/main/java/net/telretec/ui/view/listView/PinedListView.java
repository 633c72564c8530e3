/*
 * Extends AutoLoadListView so a toolbar follows a list header. While the header is the first
 * child, dispatchDraw slides the toolbar up with the header's bottom edge; once the header scrolls
 * off, the toolbar is parked above the top. A fake header slides in on a downward fling and out on
 * an upward one, and changeToolBarListener is told each time. attachToolBar and both header
 * setters must run before drawing with the header on screen, because dispatchDraw reads toolbar
 * and fakeHeaderView without null checks.
 */
package net.telretec.ui.view.listView;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.i.core.utils.LogUtil;
import com.i.core.utils.animation.AnimationUtil;

public class PinedListView extends AutoLoadListView {
    public interface changeToolBarListener {
        void changeToolBar(boolean config);
    }

    Toolbar toolbar;


    public changeToolBarListener mChangeToolBarListener;

    public PinedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public PinedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    View headerView;
    View fakeHeaderView;


    public PinedListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Records whether the fake header is treated as shown; updated by flings and by dispatchDraw.
     */
    boolean isFakeHeader = false;

    public void setFakeHeaderView(View v) {
        this.fakeHeaderView = v;

        // Installs a detector that AutoLoadListView.onTouchEvent feeds with every touch.
        setGestureDetector(new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                LogUtil.d("velocityY" + velocityY);
                View firstView = PinedListView.this.getChildAt(0);
                // Once the real header has scrolled away, flinging down reveals the fake header and flinging up hides it
                if (firstView != headerView) {
                    // Positive velocityY means a downward fling; beyond 100 px/s, the fake header
                    // slides from its own height above into place over 200ms.
                    // mChangeToolBarListener is called without a null check here, so it must be
                    // set first.
                    if (velocityY > 100 && fakeHeaderView.getVisibility() == GONE) {
                        fakeHeaderView.setVisibility(VISIBLE);
                        fakeHeaderView.clearAnimation();
                        Animation animation = AnimationUtil.translateYAnimation(-fakeHeaderView.getHeight(), 0, 200,
                                "LinearInterpolation");
                        fakeHeaderView.startAnimation(animation);
                        mChangeToolBarListener.changeToolBar(true);

                        isFakeHeader = true;

                    } else if (velocityY < -100 && fakeHeaderView.getVisibility() == VISIBLE) {
                        fakeHeaderView.setVisibility(GONE);
                        Animation animation = AnimationUtil.translateYAnimation(0, -fakeHeaderView.getHeight(), 200,
                                "LinearInterpolation");
                        fakeHeaderView.startAnimation(animation);
                        isFakeHeader = false;
                        mChangeToolBarListener.changeToolBar(false);
                    }
                }

                return super.onFling(e1, e2, velocityX, velocityY);
            }
        }));
    }

    public void setHeaderView(View v) {
        this.headerView = v;

    }

    int top;

    /**
     * Above API 19, the toolbar's resting y is offset by stateBarHeight; otherwise it rests at 0.
     */
    public void attachToolBar(Toolbar toolbar, int stateBarHeight) {
        this.toolbar = toolbar;

        if (Build.VERSION.SDK_INT > 19) {

            this.top = stateBarHeight;

        } else {

            this.top = 0;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        View firstView = getChildAt(0);
        // The toolbar follows the bottom edge of the header while it is visible
        if (headerView != null && firstView == headerView) {

            // Example: header top 0, height 300 and toolbar 56 give 244, so the toolbar stays at
            // top. After scrolling 280px up, the value is 300 - 280 - 56 = -36 and the toolbar
            // moves to top - 36.
            int headerViewHeight = headerView.getTop() + headerView.getHeight() - toolbar.getHeight();
            if (headerViewHeight > 0) {
                toolbar.setY(top);
            } else {

                toolbar.setY(headerViewHeight + top);
            }
            // When the toolbar is fully back in place with the real header showing, the fake
            // header is hidden at once, without animation.
            if (toolbar.getY() == top && fakeHeaderView.getVisibility() == VISIBLE) {
                fakeHeaderView.clearAnimation();
                fakeHeaderView.setVisibility(GONE);
                isFakeHeader = false;
                if (mChangeToolBarListener != null) {
                    mChangeToolBarListener.changeToolBar(false);
                }

            }
        } else if (getChildCount() > 2) {
            toolbar.setY(-toolbar.getHeight() + top);
            isFakeHeader = true;

        }

    }
}
