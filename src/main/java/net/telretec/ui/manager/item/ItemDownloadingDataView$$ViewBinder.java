/*
 * Finds the icon, name, download button, size, status and progress bar views by id, casts them to
 * their field types and assigns them to the row. The download view also gets a debounced click
 * listener that calls onBtnClick. unbind sets all six fields back to null.
 */
package net.telretec.ui.manager.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.telretec.R;

public class ItemDownloadingDataView$$ViewBinder<T extends net.telretec.ui.manager.item.ItemDownloadingDataView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.iv_icon, "field 'ivIcon'");
    target.ivIcon = (ImageView) finder.castView(view, R.id.iv_icon, "field 'ivIcon'");
    view = (View) finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = (TextView) finder.castView(view, R.id.tv_name, "field 'tvName'");
    // The tvDownload view is both a field and the click target for onBtnClick, so the error text
    // names both.
    view = (View) finder.findRequiredView(source, R.id.tv_download, "field 'tvDownload' and method 'onBtnClick'");
    target.tvDownload = (TextView) finder.castView(view, R.id.tv_download, "field 'tvDownload'");
    // DebouncingOnClickListener drops a second tap that arrives while the first is still being
    // handled, so one press reaches onBtnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBtnClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tv_downloadPerSize, "field 'tvDownloadPerSize'");
    target.tvDownloadPerSize = (TextView) finder.castView(view, R.id.tv_downloadPerSize, "field 'tvDownloadPerSize'");
    view = (View) finder.findRequiredView(source, R.id.tv_status, "field 'tvStatus'");
    target.tvStatus = (TextView) finder.castView(view, R.id.tv_status, "field 'tvStatus'");
    view = (View) finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    // The progress bar is cast to ProgressBar, so the layout must declare that type or a subclass
    // under this id.
    target.progressBar = (ProgressBar) finder.castView(view, R.id.progress_bar, "field 'progressBar'");
  }

  /**
   * Clearing the fields drops the row's references to its child views.
   */
  @Override public void unbind(T target) {
    target.ivIcon = null;
    target.tvName = null;
    target.tvDownload = null;
    target.tvDownloadPerSize = null;
    target.tvStatus = null;
    target.progressBar = null;
  }
}
