/*
 * Stand-in for the Fragmentation library's SwipeBackFragment (me.yokeyword:fragmentation-swipeback),
 * which no registry serves here. attachToSwipeBack(view) wraps the fragment's view in a layout
 * where a drag from the left edge slides the fragment away and pops it, showing the fragment below
 * while dragging.
 */
package me.yokeyword.fragmentation_swipeback;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class SwipeBackFragment extends SupportFragment {

    protected View attachToSwipeBack(View view) {
        SwipeBackLayout layout = new SwipeBackLayout(view.getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(view);
        return layout;
    }

    /**
     * The fragment shown below this one in its container, or null when this one is not on top of
     * a started stack.
     */
    private View getViewBelow() {
        FragmentManager fm = getFragmentManager();
        if (fm == null || fm.getBackStackEntryCount() == 0 || getTopFragment() != this) {
            return null;
        }
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.indexOf(this) - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof SupportFragment && fragment.getId() == getId()) {
                return fragment.getView();
            }
        }
        return null;
    }

    private class SwipeBackLayout extends FrameLayout {

        private final ViewDragHelper mDragHelper;
        private View mViewBelow;
        private boolean mPopping;

        SwipeBackLayout(Context context) {
            super(context);
            mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
                @Override
                public boolean tryCaptureView(View child, int pointerId) {
                    if (mPopping || !mDragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId)) {
                        return false;
                    }
                    mViewBelow = getViewBelow();
                    if (mViewBelow == null) {
                        return false;
                    }
                    mViewBelow.setVisibility(View.VISIBLE);
                    return true;
                }

                @Override
                public int clampViewPositionHorizontal(View child, int left, int dx) {
                    return Math.max(0, Math.min(left, getWidth()));
                }

                @Override
                public int getViewHorizontalDragRange(View child) {
                    return getWidth();
                }

                @Override
                public void onViewReleased(View child, float xvel, float yvel) {
                    // Past a third of the width, or flung to the right, the fragment leaves.
                    mPopping = child.getLeft() > getWidth() / 3 || xvel > mDragHelper.getMinVelocity() * 8;
                    mDragHelper.settleCapturedViewAt(mPopping ? getWidth() : 0, 0);
                    invalidate();
                }

                @Override
                public void onViewDragStateChanged(int state) {
                    if (state != ViewDragHelper.STATE_IDLE || mViewBelow == null) {
                        return;
                    }
                    if (mPopping) {
                        pop();
                    } else {
                        mViewBelow.setVisibility(View.GONE);
                    }
                    mViewBelow = null;
                }
            });
            mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return mDragHelper.shouldInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            mDragHelper.processTouchEvent(event);
            return true;
        }

        @Override
        public void computeScroll() {
            if (mDragHelper.continueSettling(true)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }
}
