/*
 * Slides a CoordinatorLayout child below the bottom edge on a downward-content touch scroll and
 * slides it back when the scroll delta drops, each over 500 ms with a fast-out-slow-in curve.
 * onStartNestedScroll accepts only vertical scrolls and records, once, how far the child must
 * travel. onNestedPreScroll chooses hide or show from the scroll delta. isAnimate is shared by
 * both animations so a new one is not started while one is running.
 */
package net.telretec.views.widget;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class BottomBarBehavior extends CoordinatorLayout.Behavior<View> {

    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    private boolean isAnimate;
    /**
     * Translation that puts the child just below the coordinator's bottom; 0 until measured.
     */
    private float viewY;

    public BottomBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * view.animate() returns the view's own ViewPropertyAnimator, so setting a listener here
     * replaces the one set by show.
     */
    private void hide(final View view) {

        ViewPropertyAnimator animator = view.animate()
                .translationY(viewY)
                .setInterpolator(INTERPOLATOR)
                .setDuration(500);

        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

                isAnimate = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Ending as INVISIBLE is what lets the show branch in onNestedPreScroll match
                // later.
                view.setVisibility(View.INVISIBLE);
                isAnimate = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

                // A cancelled hide turns into a show.
                show(view);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void show(final View view) {

        ViewPropertyAnimator animator = view.animate()
                .translationY(0)
                .setInterpolator(INTERPOLATOR)
                .setDuration(500);

        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is restored at the start so the view can be seen while it slides up.
                view.setVisibility(View.VISIBLE);
                isAnimate = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                isAnimate = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

                // A cancelled show turns into a hide.
                hide(view);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        // Measured only while visible and only once: with a coordinator 1920 px tall and the child
        // at y 1776, viewY is 144.
        if (child.getVisibility() == View.VISIBLE && viewY == 0) {
            viewY = coordinatorLayout.getHeight() - child.getY();
        }
        return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);

        // Only touch-driven scrolls toggle the bar, and non-touch (fling) scrolls are ignored. The
        // show branch matches any dy below 20, including 0, when the bar is hidden.
        if (type == ViewCompat.TYPE_TOUCH) {
            if (dy > 20 && !isAnimate && child.getVisibility() == View.VISIBLE) {
                //Hide when scrolling down
                hide(child);
            } else if (dy < 20 && !isAnimate && child.getVisibility() == View.INVISIBLE) {
                //Show when scrolling up
                show(child);
            }
        }
    }
}
