/*
 * Extends the platform Switch so that every setChecked call tints its thumb and track: a green
 * thumb on a grey-green track when checked, and two greys when unchecked. The tint multiplies the
 * drawables' own colours. Each call also writes the new state to the error log.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Switch;

public class MySwitch extends Switch {

    public MySwitch(Context context) {
        super(context);
    }

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void changeColor(boolean isChecked) {
        int firstColor, lastColor;
        if (isChecked) {
            firstColor = Color.argb(255, 23, 192, 130);
            lastColor = Color.argb(255, 150, 180, 170);
        } else {
            lastColor = Color.argb(255, 200, 200, 200);
            firstColor = Color.argb(255, 153, 153, 153);
        }
        // Only the thumb is checked for null; a missing track drawable throws, is caught and
        // printed, and the thumb keeps its new tint.
        if (getThumbDrawable() != null)
            try {
                getThumbDrawable().setColorFilter(firstColor, PorterDuff.Mode.MULTIPLY);
                getTrackDrawable().setColorFilter(lastColor, PorterDuff.Mode.MULTIPLY);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void setChecked(boolean isChecked) {
        super.setChecked(isChecked);
        Log.e("MySwitch", isChecked + "");
        changeColor(isChecked);
    }
}
