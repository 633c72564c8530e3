/*
 * Connects an inflated item layout to an ItemAppView. bind looks up each required child view by id
 * and casts it into the matching field. It also attaches a debounced click handler on the install
 * view that calls installApp. unbind clears the five view fields but does not remove that click
 * listener. bind must run before the target reads any of its view fields.
 */
package net.telretec.ui.category.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.telretec.R;

public class ItemAppView$$ViewBinder<T extends net.telretec.ui.category.item.ItemAppView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_icon, "field 'ivIcon'");
    target.ivIcon = finder.castView(view, R.id.iv_icon, "field 'ivIcon'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_seller, "field 'tvSeller'");
    target.tvSeller = finder.castView(view, R.id.tv_seller, "field 'tvSeller'");
    view = finder.findRequiredView(source, R.id.tv_rating, "field 'tvRating'");
    target.tvRating = finder.castView(view, R.id.tv_rating, "field 'tvRating'");
    view = finder.findRequiredView(source, R.id.iv_rating, "field 'imgRating'");
    target.imgRating = finder.castView(view, R.id.iv_rating, "field 'imgRating'");
    // The install view is looked up only to attach its click handler, so it is not stored in a
    // field.
    view = finder.findRequiredView(source, R.id.tv_install, "method 'installApp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.installApp();
      }
    });
  }

  /**
   * Nulls the view references so the target no longer holds the inflated views; installApp stays
   * reachable through the listener.
   */
  @Override public void unbind(T target) {
    target.ivIcon = null;
    target.tvName = null;
    target.tvSeller = null;
    target.tvRating = null;
    target.imgRating = null;
  }
}
