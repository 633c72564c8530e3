package net.telretec.views.view_parts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.view.View;

import net.telretec.R;
import net.telretec.util.DpiUtil;

/**
 * A row of 5 stars filled up to the rate (0-5, halves and other fractions drawn as a part of a
 * star). A rate that is not a number shows 5 empty stars.
 */
public class StarRateView extends View {

    private static final int STAR_NUM = 5;

    private float rate;
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path starPath = new Path();
    private int starSize;
    private int starGap;

    public StarRateView(Context context) {
        super(context);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.starYellow));
        emptyPaint.setColor(Color.LTGRAY);
        starSize = DpiUtil.dp2px(context, 12);
        starGap = DpiUtil.dp2px(context, 2);
    }

    public void setRate(String rate) {
        try {
            this.rate = Math.max(0, Math.min(STAR_NUM, Float.parseFloat(rate)));
        } catch (NumberFormatException | NullPointerException e) {
            this.rate = 0;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = STAR_NUM * starSize + (STAR_NUM - 1) * starGap + getPaddingLeft() + getPaddingRight();
        int height = starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = Math.min(starSize, getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        buildStar(size);
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        for (int i = 0; i < STAR_NUM; i++) {
            float left = getPaddingLeft() + i * (size + starGap);
            canvas.save();
            canvas.translate(left, top);
            canvas.drawPath(starPath, emptyPaint);
            float filled = Math.max(0, Math.min(1, rate - i));
            if (filled > 0) {
                canvas.clipRect(0, 0, size * filled, size);
                canvas.drawPath(starPath, fillPaint);
            }
            canvas.restore();
        }
    }

    private void buildStar(int size) {
        starPath.reset();
        float r = size / 2f;
        float inner = r * 0.4f;
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? r : inner;
            float x = r + (float) (radius * Math.cos(angle));
            float y = r + (float) (radius * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }
}
