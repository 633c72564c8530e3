/*
 * Connects FragmentSearchHistory's listView field to the required view with id list, cast to
 * AutoLoadListView, and sets it back to null on unbind.
 */
package net.telretec.ui.search;

import android.view.View;

import butterknife.ButterKnife;

import net.telretec.R;
import net.telretec.ui.view.listView.AutoLoadListView;

public class FragmentSearchHistory$$ViewBinder<T extends FragmentSearchHistory> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = finder.castView(view, R.id.list, "field 'listView'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
  }
}
