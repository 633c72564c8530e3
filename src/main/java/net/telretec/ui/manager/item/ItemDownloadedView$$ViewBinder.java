/*
 * Finds the icon, data tag, name, install, seller and version views by id, casts them to their
 * field types and assigns them to the row. The install view also gets a debounced click listener
 * that calls installApp. unbind sets all six fields back to null.
 */
package net.telretec.ui.manager.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.telretec.R;

public class ItemDownloadedView$$ViewBinder<T extends net.telretec.ui.manager.item.ItemDownloadedView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.iv_icon, "field 'ivIcon'");
    target.ivIcon = (ImageView) finder.castView(view, R.id.iv_icon, "field 'ivIcon'");
    view = (View) finder.findRequiredView(source, R.id.data_tag, "field 'dataTagView'");
    target.dataTagView = (ImageView) finder.castView(view, R.id.data_tag, "field 'dataTagView'");
    view = (View) finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = (TextView) finder.castView(view, R.id.tv_name, "field 'tvName'");
    // The same view serves as both the tvInstall field and the click target for installApp, so the
    // text names both.
    view = (View) finder.findRequiredView(source, R.id.tv_install, "field 'tvInstall' and method 'installApp'");
    target.tvInstall = (TextView) finder.castView(view, R.id.tv_install, "field 'tvInstall'");
    // DebouncingOnClickListener ignores a second tap that arrives while the first is still being
    // handled, so a double tap does not start two installs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.installApp();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tv_seller, "field 'tvSeller'");
    target.tvSeller = (TextView) finder.castView(view, R.id.tv_seller, "field 'tvSeller'");
    view = (View) finder.findRequiredView(source, R.id.tv_version, "field 'tvVersion'");
    target.tvVersion = (TextView) finder.castView(view, R.id.tv_version, "field 'tvVersion'");
  }

  /**
   * Clearing the fields drops the row's references to its child views.
   */
  @Override public void unbind(T target) {
    target.ivIcon = null;
    target.dataTagView = null;
    target.tvName = null;
    target.tvInstall = null;
    target.tvSeller = null;
    target.tvVersion = null;
  }
}
