/*
 * Binds the required view_pager child into mViewPager, failing if the layout lacks it, and clears
 * the field on unbind.
 */
package net.telretec.ui.detail;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import net.telretec.R;

public class AppImageActivity$$ViewBinder<T extends net.telretec.ui.detail.AppImageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
  }
}
