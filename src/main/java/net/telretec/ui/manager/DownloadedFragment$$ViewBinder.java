/*
 * Looks up DownloadedFragment's list view and swipe-refresh layout by id in the bound source and
 * assigns them to its fields. unbind clears both fields. findRequiredView fails when an id is
 * absent and names the quoted field in its error.
 */
package net.telretec.ui.manager;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import net.telretec.R;
import net.telretec.ui.view.listView.AutoLoadListView;

public class DownloadedFragment$$ViewBinder<T extends DownloadedFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.ptr, "field 'mPtr'");
    target.mPtr = finder.castView(view, R.id.ptr, "field 'mPtr'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.mPtr = null;
  }
}
