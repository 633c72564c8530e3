/*
 * Binds the menu label TextView and the icon ImageView of a drawer row into
 * NavigationAdapter.ViewHolder, and nulls both on unbind.
 */
package net.telretec.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.telretec.R;

public class NavigationAdapter$ViewHolder$$ViewBinder<T extends NavigationAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both ids are required, so a row layout lacking either one fails at bind time rather than
    // leaving a field null.
    view = finder.findRequiredView(source, R.id.tv_menu_item, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_menu_item, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.icon, "field 'iconView'");
    target.iconView = finder.castView(view, R.id.icon, "field 'iconView'");
  }

  @Override public void unbind(T target) {
    target.tvName = null;
    target.iconView = null;
  }
}
