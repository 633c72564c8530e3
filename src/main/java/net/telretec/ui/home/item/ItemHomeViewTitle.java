/*
 * Home list heading that shows a single text taken from an Integer item, used as a string resource
 * id.
 */
package net.telretec.ui.home.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.Bind;

import net.telretec.R;
import net.telretec.base.view.BaseItemView;

public class ItemHomeViewTitle extends BaseItemView<Integer> {
    @Bind(R.id.tv_title)
    TextView titleView;

    public ItemHomeViewTitle(Context context) {
        super(context);
    }

    public ItemHomeViewTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemHomeViewTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ItemHomeViewTitle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The Integer is unboxed into setText(int), so it must be a valid string resource id. A null
     * item throws on unboxing.
     */
    @Override
    public void bindItem(Integer title) {
        titleView.setText(title);
    }

}
