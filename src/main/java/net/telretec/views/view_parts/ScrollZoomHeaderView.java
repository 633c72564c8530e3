/*
 * Stretches a header view while the user drags down with the scroll position at the top, then
 * animates it back on release. Each addView call runs setViewTarget, which picks dropZoomView and
 * registers this view as its own touch listener. onTouch caches the measured size on the first
 * touch and turns downward drag distance into setZoom calls. ACTION_UP calls replyImage, which
 * animates from currentWidth back to the original size. maxImage jumps to screen width times ratio
 * through setZoomToMax, which skips the ratio cap. Scroll changes go to an optional listener.
 */
package net.telretec.views.view_parts;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import net.telretec.util.Constant;

public class ScrollZoomHeaderView extends ScrollView  implements View.OnTouchListener
{
    /**
     * Uses the listener type from ScrollViewWithListener, not the interface nested further down in
     * this class.
     */
    private ScrollViewWithListener.OnScrollChangedListener onScrollChangedListener;
    private View dropZoomView;
    private int dropZoomViewWidth;
    private int dropZoomViewHeight;

    /**
     * Width equivalent of the current stretch, written by setZoom and setZoomToMax; replyImage
     * shrinks back from this value.
     */
    private int currentWidth;

    // 滚动高度
    private float mFirstPosition = 0;
    // 是否正在放大
    private Boolean mScaling = false;

    private int maxScrollWidth;
    /**
     * Upper bound on the height scale factor in setZoom, and the target factor in maxImage.
     */
    private final double ratio = 1.6;

    public ScrollZoomHeaderView(Context context)
    {
        super(context);
    }

    public ScrollZoomHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

    }

    public ScrollZoomHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public void setOnScrollListener(ScrollViewWithListener.OnScrollChangedListener onScrollChangedListener){
        this.onScrollChangedListener = onScrollChangedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null){
            onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Set to true after maxImage starts its animation and to false after replyImage starts its
     * animation.
     */
    private boolean isAnimPlaying = false;

    public interface OnScrollChangedListener{
        void onScrollChanged(int newX, int newY, int oldX, int oldY);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Descends through first children while each one is a ViewGroup that has children. If the
     * first child cannot be cast to ViewGroup, or vg has no children, vg becomes the target. If
     * the first child is a ViewGroup with no children, the call returns without choosing a target.
     * Example: this > LinearLayout > ImageView gives the LinearLayout as the target, because
     * casting the ImageView fails.
     */
    private void setViewTarget(ViewGroup vg)
    {
        this.setOverScrollMode(OVER_SCROLL_NEVER);
        if (vg.getChildCount() > 0)
        {
            try
            {
                ViewGroup vg2 = (ViewGroup) vg.getChildAt(0);
                if (vg2.getChildCount() > 0)
                    setViewTarget(vg2);
            }
            catch (Exception ex)
            {
                dropZoomView = vg;
                this.setOnTouchListener(this);
            }
        }
        else
        {
            dropZoomView = vg;
            this.setOnTouchListener(this);
        }
    }

    @Override
    public void addView(View child)
    {
        super.addView(child);
        // The target depends on the child tree, so the search runs again after each added child.
        this.setViewTarget(this);
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent event)
    {
        // Sizes are unknown until layout, so they are read on the first touch and kept once both
        // are positive.
        if (dropZoomViewWidth <= 0 || dropZoomViewHeight <= 0)
        {
            dropZoomViewWidth = dropZoomView.getMeasuredWidth();
            dropZoomViewHeight = dropZoomView.getMeasuredHeight();
        }
        switch (event.getAction())
        {
            case MotionEvent.ACTION_UP:
                mScaling = false;
                replyImage();
                break;
            case MotionEvent.ACTION_MOVE:
                // The start point is recorded only while not yet scaling and scrolled to the top.
                // Until scaling begins, each move at the top resets it, so the first stretch call
                // is setZoom(1). Away from the top, the event is left to normal scrolling.
                if (!mScaling)
                {
                    if (getScrollY() == 0)
                    {
                        mFirstPosition = event.getY();
                    }
                    else
                    {
                        break;
                    }
                }
                // For example, a finger 100 px below the start point gives a distance of 60.
                int distance = (int) ((event.getY() - mFirstPosition) * 0.6); // 滚动距离乘以一个系数, 实现图片下拉的延迟回弹的感觉
                if (distance < 0)
                {
                    // An upward drag returns false, so the ScrollView scrolls as usual.
                    break;
                }
                else {
                    mScaling = true;
                    setZoom(distance + 1);
                    // Returning true consumes the move, so the view does not scroll while the
                    // header is stretching.
                    return true;
                }
            default:
                break;
        }
        return false;
    }

    public void maxImage() {
        // The extra width needed to reach screen width times ratio. For example, a 1080 px screen
        // gives 1728, so a 1080 px header needs 648. The 1 ms duration makes the change
        // effectively immediate.
        final float distance = (float) (Constant.SCREEN_WIDTH * ratio) - dropZoomViewWidth;
        ValueAnimator anim = ObjectAnimator.ofFloat(0.0F, 1.0F).setDuration(1);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float currentValue = (Float) valueAnimator.getAnimatedValue();
                setZoomToMax(distance * currentValue);
            }
        });
        anim.start();
        isAnimPlaying = true;

    }

    public void replyImage()
    {
        // The current overshoot, animated down to zero as setZoom(distance * (1 - progress)).
        // Duration is 0.7 ms per pixel, so 200 px takes 140 ms; a negative overshoot uses 2 ms.
        final float distance = currentWidth - dropZoomViewWidth;
        ValueAnimator anim;
        if (distance < 0){
            anim = ObjectAnimator.ofFloat(0.0F, 1.0F).setDuration(2);
        }
        else {
            anim = ObjectAnimator.ofFloat(0.0F, 1.0F).setDuration((long) (distance * 0.7));
        }
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float progress = ((Float) animation.getAnimatedValue()).floatValue();
                setZoom(distance - distance * progress);
            }
        });
        anim.start();
        isAnimPlaying = false;
    }

    // 放大图片
    public void setZoom(float distance)
    {
        // Does nothing until the sizes have been measured. The scale is (width + distance) /
        // width, and the height follows it only while the scale is below ratio. For example, width
        // 1000, height 500 and distance 300 give a scale of 1.3 and a height of 650. Distance 600
        // gives a scale of 1.6, so the height is left alone, but currentWidth is still updated.
        if ((this.dropZoomViewHeight <= 0) || (this.dropZoomViewWidth <= 0))
            return;
        // This cast requires the target's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.dropZoomView.getLayoutParams();
        currentWidth = (int)(this.dropZoomViewWidth + distance);
        if (((distance + dropZoomViewWidth)/dropZoomViewWidth) < ratio){
            layoutParams.height = (int)(this.dropZoomViewHeight * ((distance + dropZoomViewWidth)/dropZoomViewWidth));
            layoutParams.gravity = Gravity.CENTER;
            this.dropZoomView.setLayoutParams(layoutParams);
        }
    }

    public void setZoomToMax(float distance)
    {
        if ((this.dropZoomViewHeight <= 0) || (this.dropZoomViewWidth <= 0))
            return;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.dropZoomView.getLayoutParams();
        // Uses the same scale formula as setZoom but with no ratio cap.
        currentWidth = (int)(this.dropZoomViewWidth + distance);
        layoutParams.height = (int)(this.dropZoomViewHeight * ((distance + dropZoomViewWidth)/dropZoomViewWidth));
        layoutParams.gravity = Gravity.CENTER;
        this.dropZoomView.setLayoutParams(layoutParams);
    }
}
