/*
 * Finds tv_title and horizontal_list_view and stores them in ItemHomeViewSection's titleView and
 * listView fields.
 */
package net.telretec.ui.home.item;

import android.view.View;

import butterknife.ButterKnife;

import net.telretec.R;

public class ItemHomeViewSection$$ViewBinder<T extends ItemHomeViewSection> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.tv_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.horizontal_list_view, "field 'listView'");
    target.listView = finder.castView(view, R.id.horizontal_list_view, "field 'listView'");
  }

  /**
   * Only references are dropped; the item click listener stays on the list view.
   */
  @Override public void unbind(T target) {
    target.titleView = null;
    target.listView = null;
  }
}
