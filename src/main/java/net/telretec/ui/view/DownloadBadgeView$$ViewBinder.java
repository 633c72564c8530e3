/*
 * Binds the download button field of a DownloadBadgeView to its required view, cast to ImageView,
 * and nulls it on unbind.
 */
package net.telretec.ui.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import net.telretec.R;

public class DownloadBadgeView$$ViewBinder<T extends net.telretec.ui.view.DownloadBadgeView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_download, "field 'mBtnDownload'");
    target.mBtnDownload = finder.castView(view, R.id.btn_download, "field 'mBtnDownload'");
  }

  @Override public void unbind(T target) {
    target.mBtnDownload = null;
  }
}
