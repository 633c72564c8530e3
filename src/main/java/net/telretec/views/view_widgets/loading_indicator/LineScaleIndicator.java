/*
 * Draws six rounded vertical bars across the indicator and animates their heights as a wave
 * running left to right. Each animator from onCreateAnimators writes one bar's vertical scale into
 * the shared scaleYFloats array and asks for a redraw, and draw reads that array on every frame to
 * scale each bar about the view's vertical centre.
 */
package net.telretec.views.view_widgets.loading_indicator;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

public class LineScaleIndicator extends Indicator {
    private static final float SCALE = 1.5f;
    private final int ITEM_NUM;
    private float[] scaleYFloats;

    public LineScaleIndicator() {
        this.ITEM_NUM = 6;
        // Bars draw at 1.5 times their base height until the animators begin writing values
        // between 0.4 and 1.0.
        this.scaleYFloats = new float[]{1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f};
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Width is split into 13 units so six bars sit on odd multiples: centres at 1.5, 3.5 ...
        // 11.5 units, each bar 0.8 units wide (±1/2.5).
        float circleSpacing = (float) (getWidth() / 13);
        float translateY = (float) (getHeight() / 2);
        for (int i = 0; i < this.ITEM_NUM; i++) {
            // save and restore stop one bar's translate and scale from adding onto the next bar's.
            canvas.save();
            float translateX = (((float) (i * 2)) + 1.5f) * circleSpacing;
            canvas.translate(translateX, translateY);
            // Width is stretched by SCALE and height by the bar's current factor; the rect spans
            // half the view height, so a factor of 1.0 fills half of it and 0.4 fills a fifth.
            canvas.scale(SCALE, this.scaleYFloats[i]);
            RectF per_rect = new RectF((-circleSpacing) / 2.5f, ((float) (-getHeight())) / 4.0f, circleSpacing / 2.5f, ((float) getHeight()) / 4.0f);
            canvas.drawRoundRect(per_rect, 6, 6, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // Start offsets 100 ms apart make each bar dip one step after its left neighbour, which
        // forms the wave.
        long[] delay = new long[]{1, 100, 200, 300, 400, 500};
        for (int i = 0; i < this.ITEM_NUM; i++) {
            final int index = i;
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1.0f, 0.4f, 1.0f);
            scaleAnim.setDuration(1000);
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delay[i]);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    LineScaleIndicator.this.scaleYFloats[index] = ((Float) animation.getAnimatedValue()).floatValue();
                    LineScaleIndicator.this.postInvalidate();
                }
            });
            animators.add(scaleAnim);
        }
        return animators;
    }
}
