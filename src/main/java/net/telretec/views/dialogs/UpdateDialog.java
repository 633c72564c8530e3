/*
 * Wraps a plain Dialog that shows an UpdatingView for an app update. create builds the wrapper,
 * configures and shows the dialog, and then calls show again. The download begins only when the
 * user presses start in the view. That press opens an UpdateConnection, whose progress and status
 * messages are forwarded to the view. On completion, the code builds the path of the downloaded
 * package from the stored download folder and, if the file exists, passes it to
 * FileUtil.installApp.
 */
package net.telretec.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;

import net.telretec.R;
import net.telretec.service.UpdateConnection;
import net.telretec.util.Constant;
import net.telretec.util.FileUtil;
import net.telretec.util.preference.SharedUtil;
import net.telretec.views.view_parts.UpdatingView;

public class UpdateDialog
{
    private Dialog updateDialog;
    private UpdatingView mUpdatingView;
    private Context mContext;

    /**
     * The constructor is private, so create is the only way to build an instance. Because create
     * returns nothing, callers outside the class keep no handle to it.
     */
    private UpdateDialog(Context context)
    {
        mContext = context;
    }

    private void buildUpdateConnection(String url)
    {
        new UpdateConnection()
                .updateApp(url)
                .addProgressListener(new UpdateConnection.ProgressListener()
                {
                    @Override
                    public void onComplete()
                    {
                        // The path is the stored download-folder setting with the fixed package
                        // file name appended.
                        File installPath = new File(SharedUtil.getString(mContext,
                                "net.telretec.global_setting", Constant.DOWNLOAD_DIR)
                                + "/ACMarket_update.apk");
                        Log.e("UpdateDialog", "Install Path:" + SharedUtil.getString(mContext,
                                "net.telretec.global_setting", Constant.DOWNLOAD_DIR) +
                                "/ACMarket_update.apk");

                        // Installation is attempted only when the file exists.
                        if (installPath.exists())
                            FileUtil.installApp(mContext, installPath);
                    }

                    @Override
                    public void onProgressChange(int progress)
                    {
                        Log.e("MainActivity", "progress: " + progress);
                        mUpdatingView.setProgress(progress);
                    }

                    @Override
                    public void onStatusMessageUpdate(String message)
                    {
                        mUpdatingView.setStatusText(message);
                    }
                })
                .startUpdate();
    }

    public static void create(Context context, String url, int cancelAble, String updateInfo)
    {
        UpdateDialog dialog = new UpdateDialog(context);

        dialog.startUpdate(url, cancelAble, updateInfo);
        // startUpdate has already shown the dialog, and calling show on a dialog that is showing
        // keeps it visible.
        dialog.show();
    }

    private void startUpdate(final String url, int cancelAble, String updateInfo)
    {
        updateDialog = new Dialog(mContext);
        // A value of 1 blocks the back key, and 0 allows it. Outside touches are disabled in both
        // branches, and any other value leaves the Dialog defaults.
        if (cancelAble == 1) {
            updateDialog.setCancelable(false);
            updateDialog.setCanceledOnTouchOutside(false);
        } else if (cancelAble == 0) {
            updateDialog.setCancelable(true);
            updateDialog.setCanceledOnTouchOutside(false);
        }
        mUpdatingView = new UpdatingView(mContext);
        mUpdatingView.setDetailText(updateInfo);
        mUpdatingView.setStatusText(mContext.getString(R.string.downloading));

        mUpdatingView.addOnStartListener(new UpdatingView.OnStartListener()
        {
            @Override
            public void onStartClick()
            {
                // Nothing downloads until this press, and each press builds a new connection.
                buildUpdateConnection(url);
            }
        });

        updateDialog.setContentView(mUpdatingView);
        updateDialog.show();

        // The window attributes are changed after show.
        WindowManager.LayoutParams attributes = updateDialog.getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        // The width is 100 less than Constant.SCREEN_WIDTH, so for example 1080 gives 980.
        attributes.width = Constant.SCREEN_WIDTH-100;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        updateDialog.getWindow().setAttributes(attributes);
    }

    public void dismiss()
    {
        updateDialog.dismiss();
    }

    public void setCancellable(boolean value)
    {
        // This only controls the back key; the outside-touch setting from startUpdate stays as it
        // is.
        if (value)
            updateDialog.setCancelable(true);
        else
            updateDialog.setCancelable(false);
    }

    public void show()
    {
        updateDialog.show();
    }
}
