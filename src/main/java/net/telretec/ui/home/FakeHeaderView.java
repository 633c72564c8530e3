/*
 * A LinearLayout that, once inflated from XML, binds its inner Toolbar and sets it up as a static
 * app header. The toolbar gets the release app name as its title, the pers30_black text color, and
 * a thin black burger icon as its navigation icon.
 */
package net.telretec.ui.home;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import net.telretec.R;
import net.telretec.ui.view.drawable.MaterialMenuDrawable;

public class FakeHeaderView extends LinearLayout {

    @Bind(R.id.fakeHeader)
    public Toolbar fakeHeaderView;

    /**
     * Holds the navigation icon so its state can be changed after setup. It is null until
     * onFinishInflate runs.
     */
    MaterialMenuDrawable menuDrawable;

    public FakeHeaderView(Context context) {
        super(context);
    }

    public FakeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FakeHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FakeHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before the toolbar calls below, because fakeHeaderView stays null until
        // ButterKnife binds it.
        ButterKnife.bind(this);
        fakeHeaderView.setTitle(R.string.app_name_release);
        fakeHeaderView.setTitleTextColor(getResources().getColor(R.color.pers30_black));
        menuDrawable = new MaterialMenuDrawable(getContext(), Color.BLACK, MaterialMenuDrawable.Stroke.THIN);
        // BURGER is set before the drawable is handed to the toolbar, so the first frame already
        // shows the menu icon.
        menuDrawable.setIconState(MaterialMenuDrawable.IconState.BURGER);
        fakeHeaderView.setNavigationIcon(menuDrawable);
    }

}
