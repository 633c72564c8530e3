/*
 * A ListView that measures itself tall enough to show all of its rows at once. isEnabled reports a
 * separate flag that is set through setEnable.
 */
package net.telretec.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class WrapContentHeightListView extends ListView {

    private boolean enable = true;
    public WrapContentHeightListView(Context context) {
        super(context);
    }

    public WrapContentHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapContentHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isEnabled() {
        return isEnable();
    }

    public boolean isEnable() {
        return enable;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets ListView measure every child. Shifting by 2 keeps the size
        // within the 30 bits MeasureSpec leaves beside the mode bits.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
