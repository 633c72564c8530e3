/*
 * Forwards every scroll-position change to one optional listener after the platform ScrollView has
 * handled it.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewWithListener extends ScrollView{


    /**
     * Holds a single listener; setting it again replaces the old one, and null stops forwarding.
     */
    private OnScrollChangedListener onScrollChangedListener;

    public interface OnScrollChangedListener{
        void onScrollChanged(int newX, int newY, int oldX, int oldY);
    }

    public ScrollViewWithListener(Context context) {
        super(context);
    }

    public ScrollViewWithListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewWithListener(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollChangedListener onScrollChangedListener){
        this.onScrollChangedListener = onScrollChangedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Calling super first updates the scroll state before the listener sees it; left, top,
        // oldl and oldt map to newX, newY, oldX and oldY.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null){
            onScrollChangedListener.onScrollChanged(l,t,oldl,oldt);
        }
    }

}
