/*
 * Looks up the banner pager, the circle indicator and the in-app web view of a HomeHeaderView by
 * id, and assigns them to its fields. unbind sets all three back to null.
 */
package net.telretec.ui.home;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import me.relex.circleindicator.CircleIndicator;

import net.telretec.R;
import net.telretec.ui.view.WebViewInApp;

public class HomeHeaderView$$ViewBinder<T extends HomeHeaderView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout missing any of the three ids fails during bind instead
    // of leaving a field null.
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'circlePageIndicator'");
    target.circlePageIndicator = finder.castView(view, R.id.indicator, "field 'circlePageIndicator'");
    view = finder.findRequiredView(source, R.id.web_view, "field 'webViewInApp'");
    target.webViewInApp = finder.castView(view, R.id.web_view, "field 'webViewInApp'");
  }

  @Override public void unbind(T target) {
    // Dropping the references lets the views be released while the header object itself may still
    // be referenced.
    target.viewPager = null;
    target.circlePageIndicator = null;
    target.webViewInApp = null;
  }
}
