/*
 * Keeps a Toolbar moving with a ListView: an upward fling slides the toolbar off by its own
 * height, a downward fling slides it back, and while the header row is the list's first child the
 * toolbar's Y follows that header's top. listView(...) must run before initListObserver(), since
 * it stores the views and builds the GestureDetector that the list's touch listener feeds. The
 * fling handlers and onScroll share isToolBarShow and isAnimation, and onScroll leaves the toolbar
 * alone while a slide runs.
 */
package net.telretec.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ListView;

import com.i.core.utils.DensityUtil;
import com.i.core.utils.LogUtil;
import com.i.core.utils.animation.AnimationUtil;

public class FadingToolBarHelper {

    private int mHeadHeight;
    private ListView mListView;
    private View mHeader;
    private Toolbar mToolBar;

    private GestureDetector mGestureDetector;

    private boolean isScrollUp;

    public FadingToolBarHelper() {
    }

    public final <T extends FadingToolBarHelper> T listView(ListView listview, View head, Toolbar toolBar) {
        mListView = listview;
        mHeader = head;
        // Defaults the header height to 145 dp in pixels; a headHeight(...) call made before this
        // method is overwritten here, so set a custom height afterwards.
        mHeadHeight = DensityUtil.dip2px(head.getContext(), 145);
        mToolBar = toolBar;

        // A negative velocityY (finger moving up) asks to hide and a positive one asks to show
        // only when hidden; each target method also checks its own show and animation flags.
        mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                LogUtil.d("velocityY" + velocityY);
                if (velocityY < 0) {
                    hiddenToolBar();
                } else if (!isToolBarShow && velocityY > 0) {
                    showToolBar();
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });

        // The unchecked cast lets subclasses chain calls; the caller's T must match the object's
        // real type or a ClassCastException follows at the call site.
        return (T) this;
    }


    /**
     * Set when scrolling settles: the unsuffixed pair only when the first visible row is position
     * 0, the suffixed pair every time.
     */
    int lastPosition = 0;
    int tempTop = 0;
    int lastPosition2 = 0;
    int tempTop2 = 0;

    private boolean isToolBarShow = true;
    private boolean isAnimation;

    private void hiddenToolBar() {

        // isToolBarShow is cleared right after starting, not at animation end, so a second fling
        // arriving before onAnimationStart cannot start another hide.
        if (isToolBarShow && !isAnimation) {
            LogUtil.d("hiddenToolBar");
            // Slides from the current Y up by the toolbar's height over 100 ms, e.g. Y 0 with
            // height 168 px animates from 0 to -168.
            Animation animation = AnimationUtil.translateYAnimation(mToolBar.getY(), mToolBar.getY() - mToolBar.getHeight(), 100, "LinearInterpolation");
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimation = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimation = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mToolBar.startAnimation(animation);
            isToolBarShow = false;
        }
    }

    private void showToolBar() {
        if (!isToolBarShow && !isAnimation) {
            Animation animation = AnimationUtil.translateYAnimation(mToolBar.getY(), 0, 100, "LinearInterpolation");
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimation = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimation = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mToolBar.startAnimation(animation);
            isToolBarShow = true;
        }
    }

    public final <T extends FadingToolBarHelper> T with(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
        return (T) this;
    }

    public final <T extends FadingToolBarHelper> T headHeight(int headHeight) {
        mHeadHeight = headHeight;
        return (T) this;
    }

    /**
     * Needs listView(...) first, because mListView and mGestureDetector are read here and in the
     * touch listener.
     */
    public void initListObserver() {
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                LogUtil.d("touch haha");
                mGestureDetector.onTouchEvent(motionEvent);
                // Returning false leaves the touch to the ListView, so it still scrolls while the
                // detector only watches for flings.
                return false;
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    int position = mListView.getFirstVisiblePosition();
                    View c = mListView.getChildAt(0);
                    // An empty list has no child, so top falls back to 0.
                    int top = (c == null) ? 0 : c.getTop();

                    if (position == 0) {
                        lastPosition = position;
                        tempTop = top;

                        lastPosition2 = position;
                        tempTop2 = top;
                    } else {
                        lastPosition2 = position;
                        tempTop2 = top;
                    }
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View c = absListView.getChildAt(0);
                // Repositioning happens only while the header row is the first child; once it
                // scrolls out, the toolbar keeps its last Y.
                if (c == mHeader) {
                    if (isAnimation) {
                        //动画中
                        return;
                    }
                    float mHeaderHeight = mHeadHeight;
                    // With mHeadHeight 435 px, a header top of -100 gives 335 > 0 so the toolbar
                    // stays at 0; a top of -500 gives -65, moving the toolbar up 65 px in step
                    // with the list.
                    if (c.getTop() + mHeaderHeight > 0) {
                        //top 在接近屏幕上方，有点距离
                        mToolBar.setY(0);
                    } else {
                        mToolBar.setY(c.getTop() + mHeaderHeight);
                    }
                }

            }
        });
    }

    /**
     * Drops the toolbar and list references only; mHeader, the detector and the listeners already
     * set on the list are left in place.
     */
    public void clear() {
        mToolBar = null;
        mListView = null;
    }
}
