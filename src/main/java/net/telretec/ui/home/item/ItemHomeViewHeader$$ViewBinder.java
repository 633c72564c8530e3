/*
 * Connects the three header buttons tv_app, tv_game and tv_mod to openTVApp, openTVGame and
 * openModApp. Each click passes through a debouncing listener. Each id must exist in the layout or
 * binding throws.
 */
package net.telretec.ui.home.item;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.telretec.R;

public class ItemHomeViewHeader$$ViewBinder<T extends ItemHomeViewHeader> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_app, "method 'openTVApp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.openTVApp();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_game, "method 'openTVGame'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.openTVGame();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_mod, "method 'openModApp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.openModApp();
      }
    });
  }

  /**
   * Nothing is cleared because the header holds no bound fields; the click listeners remain on
   * their views.
   */
  @Override public void unbind(T target) {
  }
}
