/*
 * Text view that draws a one-colour rectangle outline, using the colour given to the two-argument
 * constructor, beneath its text.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class BorderTextView extends AppCompatTextView {

    private int mColor;

    public BorderTextView(Context context, int color) {
        super(context);
        this.mColor = color;
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The lines stop 3px short of the right and bottom edges. super.onDraw runs last, so the text
     * is drawn over the border, and a new Paint is made on every draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint=new Paint();
        paint.setColor(mColor);
        canvas.drawLine(0, 0, getWidth() - 3, 0, paint);//上
        canvas.drawLine(0, 0, 0, getHeight() - 3, paint);//左
        canvas.drawLine(getWidth() - 3, 0, getWidth() - 3, getHeight() - 3, paint);//右
        canvas.drawLine(0, getHeight() - 3, getWidth() - 3, getHeight() - 3, paint);//下
        super.onDraw(canvas);
    }
}
