/*
 * Finds the view_pager view and stores it in ItemHomeViewBanner's viewPager field.
 */
package net.telretec.ui.home.item;

import android.view.View;

import butterknife.ButterKnife;

import net.telretec.R;

public class ItemHomeViewBanner$$ViewBinder<T extends ItemHomeViewBanner> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing view_pager id throws during binding.
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
  }
}
