/*
 * Connects ActivitySearch's four view fields and wires two click handlers: the cancel view calls
 * cancel() and btn_search calls search(). Both handlers use ButterKnife's
 * DebouncingOnClickListener, which drops a repeated click that arrives before the first one has
 * been handled. unbind clears only the fields.
 */
package net.telretec.ui.search;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.telretec.R;

public class ActivitySearch$$ViewBinder<T extends ActivitySearch> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_view, "field 'searchView'");
    target.searchView = finder.castView(view, R.id.search_view, "field 'searchView'");
    view = finder.findRequiredView(source, R.id.search_bar, "field 'searchBar'");
    target.searchBar = finder.castView(view, R.id.search_bar, "field 'searchBar'");
    // A single lookup of the cancel view serves both the field and its click handler. For that
    // reason the description names both, so a missing view reports both bindings.
    view = finder.findRequiredView(source, R.id.cancel, "field 'cancelBtn' and method 'cancel'");
    target.cancelBtn = finder.castView(view, R.id.cancel, "field 'cancelBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.cancel();
      }
    });
    view = finder.findRequiredView(source, R.id.content, "field 'contentView'");
    target.contentView = finder.castView(view, R.id.content, "field 'contentView'");
    // btn_search has a click binding but no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.btn_search, "method 'search'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.search();
      }
    });
  }

  /**
   * The click listeners set in bind stay on the views; only the field references are dropped here.
   */
  @Override public void unbind(T target) {
    target.searchView = null;
    target.searchBar = null;
    target.cancelBtn = null;
    target.contentView = null;
  }
}
