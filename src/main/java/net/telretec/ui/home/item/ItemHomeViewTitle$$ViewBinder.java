/*
 * Finds tv_title and stores it in ItemHomeViewTitle's titleView field.
 */
package net.telretec.ui.home.item;

import android.view.View;

import butterknife.ButterKnife;

import net.telretec.R;

public class ItemHomeViewTitle$$ViewBinder<T extends ItemHomeViewTitle> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.tv_title, "field 'titleView'");
  }

  /**
   * Drops the titleView reference on unbind.
   */
  @Override public void unbind(T target) {
    target.titleView = null;
  }
}
