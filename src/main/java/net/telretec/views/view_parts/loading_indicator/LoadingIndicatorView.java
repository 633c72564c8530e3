package net.telretec.views.view_parts.loading_indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Shows an Indicator over the whole view (less padding) and runs its animation while the view is
 * attached and visible.
 */
public class LoadingIndicatorView extends View {

    private Indicator mIndicator;

    public LoadingIndicatorView(Context context) {
        super(context);
    }

    public void setIndicator(Indicator indicator) {
        if (mIndicator != null) {
            mIndicator.setCallback(null);
            mIndicator.stop();
        }
        mIndicator = indicator;
        if (indicator != null) {
            indicator.setCallback(this);
            updateIndicatorBounds(getWidth(), getHeight());
            if (isAttachedToWindow() && getVisibility() == VISIBLE) {
                indicator.start();
            }
        }
        postInvalidate();
    }

    public void setIndicatorColor(int color) {
        if (mIndicator != null) {
            mIndicator.setColor(color);
            invalidate();
        }
    }

    private void updateIndicatorBounds(int w, int h) {
        // before the first layout the bounds the caller set are kept
        if (mIndicator != null && w > 0 && h > 0) {
            mIndicator.setBounds(getPaddingLeft(), getPaddingTop(),
                    w - getPaddingRight(), h - getPaddingBottom());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateIndicatorBounds(w, h);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mIndicator || super.verifyDrawable(who);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        if (drawable == mIndicator) {
            invalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIndicator != null) {
            mIndicator.draw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIndicator != null && getVisibility() == VISIBLE) {
            mIndicator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mIndicator != null) {
            mIndicator.stop();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (mIndicator == null) {
            return;
        }
        if (isShown() && isAttachedToWindow()) {
            mIndicator.start();
        } else {
            mIndicator.stop();
        }
    }
}
