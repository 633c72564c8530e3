/*
 * Fills ItemInstalledView's six widget fields from its layout by resource ID. No click handlers
 * are attached here, and unbind clears every field that bind set.
 */
package net.telretec.ui.manager.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.telretec.R;

/**
 * The type Item installed view view binder.
 */
public class ItemInstalledView$$ViewBinder<T extends ItemInstalledView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView stops binding with an error naming the quoted field if the ID is
        // missing, so the layout must contain all six views.
        view = (View) finder.findRequiredView(source, R.id.iv_icon, "field 'ivIcon'");
        target.ivIcon = (ImageView) finder.castView(view, R.id.iv_icon, "field 'ivIcon'");
        view = (View) finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
        target.tvName = (TextView) finder.castView(view, R.id.tv_name, "field 'tvName'");
        view = (View) finder.findRequiredView(source, R.id.iv_uninstall, "field 'ivUninstall'");
        target.ivUninstall = (ImageView) finder.castView(view, R.id.iv_uninstall, "field 'ivUninstall'");
        view = (View) finder.findRequiredView(source, R.id.tv_version, "field 'tvVersion'");
        target.tvVersion = (TextView) finder.castView(view, R.id.tv_version, "field 'tvVersion'");
        view = (View) finder.findRequiredView(source, R.id.tv_size, "field 'tvSize'");
        target.tvSize = (TextView) finder.castView(view, R.id.tv_size, "field 'tvSize'");
        view = (View) finder.findRequiredView(source, R.id.tv_install, "field 'tvInstall'");
        target.tvInstall = (TextView) finder.castView(view, R.id.tv_install, "field 'tvInstall'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields lets the target drop its view references; they must not be read
        // again until bind runs.
        target.ivIcon = null;
        target.tvName = null;
        target.ivUninstall = null;
        target.tvVersion = null;
        target.tvSize = null;
        target.tvInstall = null;
    }
}
