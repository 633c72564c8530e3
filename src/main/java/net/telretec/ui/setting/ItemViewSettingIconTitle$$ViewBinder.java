/*
 * Fills the view fields of an ItemViewSettingIconTitle from a view hierarchy and clears them
 * again. bind looks up each required id through the Finder, casts it to the field's type and
 * stores it on the target; unbind nulls the same four fields, so the target keeps no view
 * references afterwards.
 */
package net.telretec.ui.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.telretec.R;

public class ItemViewSettingIconTitle$$ViewBinder<T extends net.telretec.ui.setting.ItemViewSettingIconTitle> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.text_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.text_desc, "field 'subTitleView'");
    target.subTitleView = finder.castView(view, R.id.text_desc, "field 'subTitleView'");
    view = finder.findRequiredView(source, R.id.img_icon, "field 'imageIcon'");
    target.imageIcon = finder.castView(view, R.id.img_icon, "field 'imageIcon'");
    // The divider stays a plain View, so it is stored without a cast.
    view = finder.findRequiredView(source, R.id.line, "field 'line'");
    target.line = view;
  }

  @Override public void unbind(T target) {
    target.titleView = null;
    target.subTitleView = null;
    target.imageIcon = null;
    target.line = null;
  }
}
