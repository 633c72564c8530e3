/*
 * Binds the title, switch and divider fields of an ItemViewSettingSwitch to views found by id, and
 * clears them on unbind. findRequiredView is used for each id, and castView gives the TextView and
 * Switch their declared types; the divider is stored as a plain View.
 */
package net.telretec.ui.setting;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.telretec.R;

public class ItemViewSettingSwitch$$ViewBinder<T extends net.telretec.ui.setting.ItemViewSettingSwitch> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'viewTitle'");
    target.viewTitle = finder.castView(view, R.id.title, "field 'viewTitle'");
    view = finder.findRequiredView(source, R.id.view_switch, "field 'viewSwitch'");
    target.viewSwitch = finder.castView(view, R.id.view_switch, "field 'viewSwitch'");
    view = finder.findRequiredView(source, R.id.line, "field 'line'");
    target.line = view;
  }

  @Override public void unbind(T target) {
    target.viewTitle = null;
    target.viewSwitch = null;
    target.line = null;
  }
}
