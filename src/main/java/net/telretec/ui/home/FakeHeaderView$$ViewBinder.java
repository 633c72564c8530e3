/*
 * Binds the Toolbar with id fakeHeader inside a FakeHeaderView to its public fakeHeaderView field,
 * and clears that field again on unbind.
 */
package net.telretec.ui.home;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import net.telretec.R;

public class FakeHeaderView$$ViewBinder<T extends FakeHeaderView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing instead of returning null, so castView always
    // gets a real view.
    view = finder.findRequiredView(source, R.id.fakeHeader, "field 'fakeHeaderView'");
    target.fakeHeaderView = finder.castView(view, R.id.fakeHeader, "field 'fakeHeaderView'");
  }

  @Override public void unbind(T target) {
    target.fakeHeaderView = null;
  }
}
