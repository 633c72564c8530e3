/*
 * Connects ItemDownloadingView's six widget fields to their views by resource ID and routes taps
 * on the download text to onBtnClick; unbind clears the same fields.
 */
package net.telretec.ui.manager.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.telretec.R;

/**
 * The type Item downloading view view binder.
 */
public class ItemDownloadingView$$ViewBinder<T extends ItemDownloadingView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup is required, so a layout missing one of these IDs makes bind fail with a
        // message naming the quoted field.
        view = (View) finder.findRequiredView(source, R.id.iv_icon, "field 'ivIcon'");
        target.ivIcon = (ImageView) finder.castView(view, R.id.iv_icon, "field 'ivIcon'");
        view = (View) finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
        target.tvName = (TextView) finder.castView(view, R.id.tv_name, "field 'tvName'");
        view = (View) finder.findRequiredView(source, R.id.tv_download, "field 'tvDownload' and method 'onBtnClick'");
        target.tvDownload = (TextView) finder.castView(view, R.id.tv_download, "field 'tvDownload'");
        // The debouncing listener drops a repeat tap until the first one has been handled, so a
        // fast double tap calls onBtnClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_downloadPerSize, "field 'tvDownloadPerSize'");
        target.tvDownloadPerSize = (TextView) finder.castView(view, R.id.tv_downloadPerSize, "field 'tvDownloadPerSize'");
        view = (View) finder.findRequiredView(source, R.id.tv_status, "field 'tvStatus'");
        target.tvStatus = (TextView) finder.castView(view, R.id.tv_status, "field 'tvStatus'");
        view = (View) finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
        target.progressBar = (ProgressBar) finder.castView(view, R.id.progress_bar, "field 'progressBar'");
    }

    @Override
    public void unbind(T target) {
        // Nulls each field that bind filled, releasing the target's references to its views.
        target.ivIcon = null;
        target.tvName = null;
        target.tvDownload = null;
        target.tvDownloadPerSize = null;
        target.tvStatus = null;
        target.progressBar = null;
    }
}
