/*
 * Shows an app-update prompt in a dialog and runs the download behind it. startUpdate builds the
 * dialog around an UpdatingView and sizes its window. When the view's start button is clicked,
 * buildUpdateConnection starts an UpdateConnection whose callbacks send progress and status text
 * back into that same view, and on completion pass the downloaded file to FileUtil for
 * installation. The dialog and view fields are created in startUpdate, so setCancellable, dismiss
 * and show depend on it having run first.
 */
package net.telretec.views.view_widgets;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import java.io.File;

import net.telretec.R;
import net.telretec.service.UpdateConnection;
import net.telretec.util.Constant;
import net.telretec.util.FileUtil;
import net.telretec.util.preference.SharedUtil;

public class UpdateDialog {

    private Context mContext;
    private Dialog updateDialog;
    private UpdatingView mUpdatingView;

    /**
     * Builds, configures and shows the dialog in one call, with the same parameter meanings as
     * startUpdate.
     */
    public static void create(Context context, String downloadLink,
                              int status, String detailText) {
        UpdateDialog updateDialog = new UpdateDialog(context);
        updateDialog.startUpdate(downloadLink, status, detailText);
        updateDialog.show();
    }

    public UpdateDialog(Context context) {
        mContext = context;
    }

    /**
     *
     * @param url 下载连接
     * @param status 升级状态
     * @param text 升级详情介绍
     */

    public void startUpdate(final String url, int status, String text) {

        updateDialog = new Dialog(mContext);

        // Status 1 makes the update mandatory, so neither the back key nor an outside touch closes
        // the dialog; status 0 allows the back key only; any other value leaves the Dialog's own
        // defaults in place.
        if(status == 1) {
            updateDialog.setCancelable(false);
            updateDialog.setCanceledOnTouchOutside(false);
        } else if(status == 0) {
            updateDialog.setCancelable(true);
            updateDialog.setCanceledOnTouchOutside(false);
        }

        mUpdatingView = new UpdatingView(mContext);
        mUpdatingView.setDetailText(text);
        // Set now but hidden until the start button is clicked, when UpdatingView reveals it along
        // with the progress bar.
        mUpdatingView.setStatusText(mContext.getString(R.string.downloading));
        mUpdatingView.addOnStartListener(new UpdatingView.OnStartListener() {
            @Override
            public void onStartClick() {
                buildUpdateConnection(url);
            }
        });
        updateDialog.setContentView(mUpdatingView);
        updateDialog.show();

        WindowManager.LayoutParams layoutParams = updateDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // Width is the screen width minus 100 pixels, so 1080 gives 980, and the height follows
        // the content.
        layoutParams.width = Constant.SCREEN_WIDTH - 100;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        updateDialog.getWindow().setAttributes(layoutParams);

    }

    /**
     * 构建下载连接
     */

    private void buildUpdateConnection(String url) {
        new UpdateConnection(mContext)
                .updateApp(url).addProgressListener(new UpdateConnection.ProgressListener() {
            @Override
            public void onProgressChange(int progress) {
                Log.e("MarketActivity", "progress: " + progress);
                mUpdatingView.setProgress(progress);
            }

            @Override
            public void onStatusMessageUpdate(String msg) {
                mUpdatingView.setStatusText(msg);
            }

            @Override
            public void onComplete() {
                Log.e("UpdateDialog", "Listener Complete");
                // The path is the directory string SharedUtil returns for the global-setting
                // entry, given Constant.DOWNLOAD_DIR, plus a fixed file name; installation is
                // tried only if that file exists, otherwise completion has no visible effect.
                File apkFile = new File(SharedUtil.getString(mContext, "net.telretec.global_setting",
                        Constant.DOWNLOAD_DIR) + "/ACMarket_update.apk");
                Log.e("UpdateDialog", "Install Path:" + SharedUtil.getString(mContext, "net.telretec.global_setting",
                        Constant.DOWNLOAD_DIR) + "/ACMarket_update.apk");
                if(apkFile.exists()) {
                    FileUtil.installApp(mContext, apkFile);
                }
            }
        }).startUpdate();
    }

    /**
     * 设置是否可取消
     */

    public void setCancellable(boolean bool) {

        if(bool) {
            updateDialog.setCancelable(true);
        } else {
            updateDialog.setCancelable(false);
        }
    }

    /**
     * 关闭该对话框
     */

    public void dismiss() {
        updateDialog.dismiss();
    }

    /**
     * 显示该对话框
     */

    public void show() {
        updateDialog.show();
    }
}
