/*
 * Looks up the list view and the swipe-refresh layout in the source by resource id, casts each to
 * its field type and assigns it to the fragment; unbind sets both fields back to null.
 */
package net.telretec.ui.manager;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import net.telretec.R;
import net.telretec.ui.view.listView.AutoLoadListView;

public class UpdateFragment$$ViewBinder<T extends net.telretec.ui.manager.UpdateFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted text names the field in that
    // error.
    view = (View) finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = (AutoLoadListView) finder.castView(view, R.id.list_view, "field 'mListView'");
    view = (View) finder.findRequiredView(source, R.id.ptr, "field 'mPtr'");
    target.mPtr = (SwipeRefreshLayout) finder.castView(view, R.id.ptr, "field 'mPtr'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.mPtr = null;
  }
}
