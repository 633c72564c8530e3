/*
 * Looks up each view that ItemHomeAppView needs from the inflated source, casts it into the
 * matching public field, and connects the install button to the view's onClick. bind must run
 * before the view's fields are read, and unbind clears them again.
 */
package net.telretec.ui.home.item;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.telretec.R;

public class ItemHomeAppView$$ViewBinder<T extends ItemHomeAppView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent; the quoted text names the field in that error
    // message.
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
    view = finder.findRequiredView(source, R.id.tv_install, "field 'tvInstall' and method 'onClick'");
    target.tvInstall = finder.castView(view, R.id.tv_install, "field 'tvInstall'");
    // The debouncing wrapper filters rapid repeat taps before forwarding the click to
    // target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the field references are cleared; the listener set on tv_install stays attached to that
   * view.
   */
  @Override public void unbind(T target) {
    target.ivIcon = null;
    target.tvName = null;
    target.tvSeller = null;
    target.tvRating = null;
    target.imgRating = null;
    target.tvInstall = null;
  }
}
