/*
 * Draws six rounded vertical bars spaced across the indicator and animates each bar's vertical
 * scale in a staggered wave. The animators write into scaleYFloats and request a redraw, and draw
 * reads that array, so the array is the state shared between animation updates and repaints.
 */
package net.telretec.views.view_parts.loading_indicator;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Draw 6 lines which have a scale animation
 */

public class LineScaleIndicator extends Indicator {
    /**
     * Must match the lengths of scaleYFloats and of the delays array; both have 6 entries.
     */
    private final int ITEM_NUM = 6;
    private static final float SCALE = 1.5f;
    /**
     * Every bar starts at scale 1.5 until its animator's first update; from then on the values
     * stay between 0.4 and 1.
     */
    private float[] scaleYFloats = new float[]{SCALE, SCALE, SCALE, SCALE, SCALE, SCALE};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float translateX;
        float translateY;
        // Integer unit of width/13. Example: width 130 gives unit 10, bar centres at 15, 35, 55 px
        // and so on, and bars 8 px wide (2*10/2.5) before the 1.5 horizontal scale makes them 12
        // px.
        int mWidth = getWidth() / 13;
        // Bars are centred on the vertical midline.
        translateY = getHeight() / 2;
        for (int i = 0; i < ITEM_NUM; i++) {
            canvas.save();
            // The last bar (i = 5) is centred at 11.5 units, which leaves 1.5 units of the 13 to
            // its right, matching the 1.5-unit left margin.
            translateX = (i * 2 + 1.5f) * mWidth;
            canvas.translate(translateX, translateY);
            // The scale comes after the translate, so each bar grows and shrinks around its own
            // centre instead of the canvas origin.
            canvas.scale(SCALE, scaleYFloats[i]);
            // The bar is half the view's height at scale 1; at the 0.4 low point it is 20% of the
            // height.
            RectF rectF = new RectF(-mWidth / 2.5f, -getHeight() / 4.0f, mWidth / 2.5f, getHeight() / 4.0f);
            canvas.drawRoundRect(rectF, 6, 6, paint);
            // restore undoes this bar's translate and scale so the next bar starts from the
            // untransformed canvas.
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // The 100 ms steps between starts create the wave; the delay applies only to the first
        // start, and the infinite repeats keep the offset.
        long[] delays = new long[]{1, 100, 200, 300, 400, 500};
        for (int i = 0; i < ITEM_NUM; i++) {
            final int index = i;
            // Each cycle shrinks a bar from full size to 40% and back over 1000 ms.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.4f, 1);
            scaleAnim.setDuration(1000);
            // -1 is ValueAnimator.INFINITE, so the animation never stops on its own.
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Uses the final copy of the loop index, which the anonymous listener can
                    // capture, to update only its own bar.
                    scaleYFloats[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            animators.add(scaleAnim);
        }
        return animators;
    }
}
