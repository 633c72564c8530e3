/*
 * Shows a small platform spinner, 36 by 36 dp, centred in a RelativeLayout that sizes itself as a
 * LinearLayout child. By default it is 80 dp wide and as tall as its parent; after
 * resizeToVertical it is as wide as its parent and 60 dp high. It must be placed inside a
 * LinearLayout, since both sizes use LinearLayout params.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import net.telretec.util.DpiUtil;

public class LoadingSectionView extends RelativeLayout {

    public LoadingSectionView(Context context) {
        super(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DpiUtil.dp2px(getContext(), 80), LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        initView();
    }

    private void initView() {
        ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                DpiUtil.dp2px(getContext(), 36), DpiUtil.dp2px(getContext(), 36));
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(params2);
        addView(progressBar);
    }

    /**
     * Replaces the params object rather than editing it, so the 80 dp default width and its
     * gravity are discarded and gravity has to be set again.
     */
    public void resizeToVertical() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DpiUtil.dp2px(getContext(), 60));
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
    }
}
