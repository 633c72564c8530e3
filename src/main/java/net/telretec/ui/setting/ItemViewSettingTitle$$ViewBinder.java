/*
 * Binds the title, subtitle and divider fields of an ItemViewSettingTitle to views found by id,
 * and nulls them on unbind. Each view is required; both text views are cast to TextView, and the
 * divider is kept as a plain View.
 */
package net.telretec.ui.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.telretec.R;

public class ItemViewSettingTitle$$ViewBinder<T extends net.telretec.ui.setting.ItemViewSettingTitle> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.sub_title, "field 'subTitleView'");
    target.subTitleView = finder.castView(view, R.id.sub_title, "field 'subTitleView'");
    view = finder.findRequiredView(source, R.id.line, "field 'line'");
    target.line = view;
  }

  @Override public void unbind(T target) {
    target.titleView = null;
    target.subTitleView = null;
    target.line = null;
  }
}
