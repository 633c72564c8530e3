/*
 * Looks up DownloadingFragment's list view by id in the bound source, assigns it to mListView, and
 * clears that field on unbind.
 */
package net.telretec.ui.manager;

import android.view.View;

import butterknife.ButterKnife;

import net.telretec.R;
import net.telretec.ui.view.listView.AutoLoadListView;

public class DownloadingFragment$$ViewBinder<T extends DownloadingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
