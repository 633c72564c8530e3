/*
 * ButterKnife binder that looks up each annotated child of a NoticeFootView by its ID and stores
 * it in the matching package-private field; unbind sets the same seven fields back to null.
 * findRequiredView fails when an ID is absent, so the inflated layout must contain all seven
 * views. castView converts the found view to each field's declared type.
 */
package net.telretec.ui.view.listView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.telretec.R;

public class NoticeFootView$$ViewBinder<T extends NoticeFootView> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.notice_icon, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.notice_icon, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.msg_line_1, "field 'mMsgLine1'");
    target.mMsgLine1 = finder.castView(view, R.id.msg_line_1, "field 'mMsgLine1'");
    view = finder.findRequiredView(source, R.id.msg_line_2, "field 'mMsgLine2'");
    target.mMsgLine2 = finder.castView(view, R.id.msg_line_2, "field 'mMsgLine2'");
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoadingBar'");
    target.mLoadingBar = finder.castView(view, R.id.loading, "field 'mLoadingBar'");
    view = finder.findRequiredView(source, R.id.action_btn, "field 'mActionButton'");
    target.mActionButton = finder.castView(view, R.id.action_btn, "field 'mActionButton'");
    // The two blank spacers are plain View fields, so they are stored without a cast.
    view = finder.findRequiredView(source, R.id.header_blank, "field 'mHeaderBlank'");
    target.mHeaderBlank = view;
    view = finder.findRequiredView(source, R.id.footer_blank, "field 'mFootBlank'");
    target.mFootBlank = view;
  }

  @Override
  public void unbind(final T target) {
    target.mImageView = null;
    target.mMsgLine1 = null;
    target.mMsgLine2 = null;
    target.mLoadingBar = null;
    target.mActionButton = null;
    target.mHeaderBlank = null;
    target.mFootBlank = null;
  }
}
