/*
 * Shows one entry in the downloading list and lets the user act on it. bindItem stores the
 * DownloadApk and copies its icon, name, speed, status, button text and progress into the widgets.
 * The row's button then installs, pauses or resumes using that stored item. A tap elsewhere on the
 * row asks whether to delete the entry. Deleting removes it from the service and the database,
 * then posts a delete event and the new downloading count on the default EventBus.
 */
package net.telretec.ui.manager.item;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;

import net.telretec.R;
import net.telretec.base.view.BaseItemView;
import net.telretec.model.DownloadApk;
import net.telretec.service.DownloadService;
import net.telretec.system.DBManager;
import net.telretec.system.event.DownloadNumberEvent;
import net.telretec.utils.FileUtil;
import net.telretec.utils.FlurryUtil;

public class ItemDownloadingView extends BaseItemView<DownloadApk> {
    @Bind(R.id.iv_icon)
    ImageView ivIcon;
    @Bind(R.id.tv_name)
    TextView tvName;
    @Bind(R.id.tv_download)
    TextView tvDownload;
    @Bind(R.id.tv_downloadPerSize)
    TextView tvDownloadPerSize;
    @Bind(R.id.tv_status)
    TextView tvStatus;
    @Bind(R.id.progress_bar)
    ProgressBar progressBar;

    private DownloadApk downloadApk;
    private Context mContext;

    public ItemDownloadingView(Context context) {
        super(context);
        this.mContext = context;
    }

    public ItemDownloadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public ItemDownloadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    public ItemDownloadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
    }

    @Override
    public void bindItem(DownloadApk item) {
        this.downloadApk = item;
        Picasso.with(mContext).load(downloadApk.appInfo.icon).resize(180, 180).into(ivIcon);
        // Only fileType 0 shows the plain name; any other type gets a data prefix, so an app named
        // Chess shows as "(Data) for Chess".
        if (downloadApk.fileType == 0) {
            tvName.setText(downloadApk.appInfo.name);
        } else {
            tvName.setText("(Data) for " + downloadApk.appInfo.name);
        }
        tvDownloadPerSize.setText(downloadApk.downloadPerSize);
        tvStatus.setText(downloadApk.getStatusText());
        tvDownload.setText(downloadApk.getButtonText());
        progressBar.setProgress(downloadApk.progress);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A tap on the row outside the button opens a delete confirmation. Nothing is removed
        // unless the delete button is chosen.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.confirm_delete);
                builder.setTitle(R.string.notice);
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The service is told to drop the download and the database row is deleted
                        // before the count is read, so the count posted last is taken after this
                        // row is gone.
                        DownloadService.intentRemove(getContext(), downloadApk, downloadApk.downloadId);
                        DBManager.getInstance().deleteDownloadApk(downloadApk);
                        EventBus.getDefault().post(new DeleteDownloadApkEvent(downloadApk));
                        EventBus.getDefault().post(new DownloadNumberEvent(DBManager.getInstance().getDownloadingCount()));
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        });
    }

    @OnClick(R.id.tv_download)
    public void onBtnClick() {
        // Status 6 installs the file DownloadService reports for this item and logs the install.
        // Status 3 pauses at once, with no dialog. Any other status restarts the download with the
        // stored link and the current time truncated to an int.
        if (downloadApk.status == 6) {
            File file = new File(DownloadService.getDownloadPath(downloadApk));
            FileUtil.installApp(getContext(), file);
            FlurryUtil.installApk(downloadApk);
        } else if (downloadApk.status == 3) {
            DownloadService.intentPause(getContext(), downloadApk.link, downloadApk.downloadId);
        } else {
            DownloadService.intentDownload(getContext(), (int) System.currentTimeMillis(), downloadApk.link, downloadApk);
        }
    }
}
