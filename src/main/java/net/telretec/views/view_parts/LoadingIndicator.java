/*
 * Builds a full-width, content-high container that centres one LoadingIndicatorView driven by a
 * LineScaleIndicator. The constructor sets its own layout params and then calls initView.
 * buildFootLoading later recolours the indicator with the current theme colour, so it only works
 * after construction has finished.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.widget.RelativeLayout;

import net.telretec.util.Constant;
import net.telretec.views.view_parts.loading_indicator.LineScaleIndicator;
import net.telretec.views.view_parts.loading_indicator.LoadingIndicatorView;

public class LoadingIndicator extends RelativeLayout {

    private LoadingIndicatorView mLoadingIndicatorView;

    public LoadingIndicator(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        initView();
    }

    private void initView() {
        LineScaleIndicator ball = new LineScaleIndicator();
        ball.setBounds(0, 0, 90, 90);
        // These sizes are raw pixels, 166 wide by 150 high, not converted through DpiUtil like
        // other sizes in this package.
        RelativeLayout.LayoutParams params = new LayoutParams(166, 150);
        params.addRule(CENTER_IN_PARENT);
        mLoadingIndicatorView = new LoadingIndicatorView(getContext());
        mLoadingIndicatorView.setLayoutParams(params);
        mLoadingIndicatorView.setIndicator(ball);
        addView(mLoadingIndicatorView);
    }

    public void buildFootLoading() {
        mLoadingIndicatorView.setIndicatorColor(Constant.CURRENT_THEME_COLOR);
    }
}
