/*
 * A text view that draws a one-color rectangle outline around itself before its text is drawn.
 */
package net.telretec.views.view_widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class BorderTextView extends AppCompatTextView {

    /**
     * Border color. The XML constructor leaves it 0, which as an ARGB color is fully transparent.
     */
    private int mColor;

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BorderTextView(Context context, int borderColor) {
        super(context);
        this.mColor = borderColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A fresh default Paint draws hairline strokes.
        Paint paint = new Paint();
        paint.setColor(mColor);

        //top, left, right, bottom border
        canvas.drawLine(0, 0, this.getWidth()-3, 0 , paint); //top line
        canvas.drawLine(0, 0, 0, this.getHeight()-3, paint); //left line
        // The right and bottom edges are inset by 3 pixels: for a 100-pixel-wide view, the right
        // line is at x = 97.
        canvas.drawLine(this.getWidth()-3, 0, this.getWidth()-3, this.getHeight()-3, paint); //right line
        canvas.drawLine(0, this.getHeight()-3, this.getWidth()-3, this.getHeight()-3, paint); //bottom line

        // This is drawn last, so the text paints over the border lines.
        super.onDraw(canvas);
    }
}
