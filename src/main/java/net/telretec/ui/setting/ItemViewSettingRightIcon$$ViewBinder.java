/*
 * Binds the title, button and divider fields of an ItemViewSettingRightIcon to views found by id,
 * and nulls all three on unbind. Each required view is looked up through the Finder and cast to
 * its field's type; the divider is kept as a plain View.
 */
package net.telretec.ui.setting;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.telretec.R;

public class ItemViewSettingRightIcon$$ViewBinder<T extends net.telretec.ui.setting.ItemViewSettingRightIcon> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.btn, "field 'btn'");
    target.btn = finder.castView(view, R.id.btn, "field 'btn'");
    view = finder.findRequiredView(source, R.id.line, "field 'line'");
    target.line = view;
  }

  @Override public void unbind(T target) {
    target.titleView = null;
    target.btn = null;
    target.line = null;
  }
}
