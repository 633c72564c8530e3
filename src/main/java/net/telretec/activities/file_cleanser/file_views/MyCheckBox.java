package net.telretec.activities.file_cleanser.file_views;

import android.content.Context;
import android.widget.CheckBox;

/**
 * A checkbox that toggles itself on a tap before its click listener runs. setIsClickable(false)
 * makes it ignore taps; unlike setClickable, a later setOnClickListener does not undo that.
 */
public class MyCheckBox extends CheckBox {
    private boolean isClickable = true;

    public MyCheckBox(Context context) {
        super(context);
    }

    public void setIsClickable(boolean isClickable) {
        this.isClickable = isClickable;
    }

    @Override
    public boolean performClick() {
        if (!isClickable) {
            // Returning false means no toggle and no listener call. setChecked from code still
            // works.
            return false;
        }
        return super.performClick();
    }
}
