/*
 * Row view for a download in progress. bindItem fills the icon, name, size, status text, button
 * label and progress from the entry. The button acts by status: 6 unzips the file into
 * dataFilePath on a new thread, 3 asks to pause, and anything but 7 starts the download again.
 * Tapping the row asks for confirmation, then removes the download from the service and the
 * database and posts delete and count events.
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

import com.i.core.utils.FileUtil;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;

import net.telretec.R;
import net.telretec.base.view.BaseItemView;
import net.telretec.model.DownloadApk;
import net.telretec.service.DownloadService;
import net.telretec.system.DBManager;
import net.telretec.system.event.DownloadNumberEvent;

public class ItemDownloadingDataView extends BaseItemView<DownloadApk> {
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
    /**
     * Set by bindItem and read by onBtnClick and the delete dialog, so bindItem must run before
     * any tap.
     */
    private DownloadApk downloadApk;
    private Context mContext;

    @OnClick(R.id.tv_download)
    public void onBtnClick() {
        // status 6: downloaded, 3: downloading, 7: installed
        if (downloadApk.status == 6) {
            // The path and target folder are copied into finals before the thread starts, so the
            // thread still uses them if bindItem later gives this recycled row another entry.
            final String path = DownloadService.getDownloadPath(downloadApk);
            final String dataFilePath = downloadApk.dataFilePath;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Unpacks the downloaded zip into dataFilePath, off the UI thread. Errors
                        // are only printed, so the user gets no message when it fails.
                        FileUtil.ZipUtil.decompress(new File(path), dataFilePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else if (downloadApk.status == 3) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.pause);
            builder.setTitle(R.string.notice);

            builder.setPositiveButton(R.string.pause, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Pausing is keyed by the entry's link and downloadId.
                    DownloadService.intentPause(getContext(), downloadApk.link, downloadApk.downloadId);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        } else if (downloadApk.status != 7) {
            // The request id is the current time cut to an int, which keeps only the low 32 bits
            // and can be negative.
            DownloadService.intentDownload(getContext(), (int) System.currentTimeMillis(), downloadApk.link, downloadApk);
        }

    }

    public ItemDownloadingDataView(Context context) {
        super(context);
        this.mContext = context;
    }

    public ItemDownloadingDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public ItemDownloadingDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    public ItemDownloadingDataView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
    }

    @Override
    public void bindItem(DownloadApk downloadApk) {
        this.downloadApk = downloadApk;
        Picasso.with(mContext)
                .load(downloadApk.appInfo.icon)
                .resize(180, 180)
                .into(ivIcon);
        // fileType 0 shows the app name; any other value prefixes "Data for ".
        if (downloadApk.fileType == 0) {
            tvName.setText(downloadApk.appInfo.name);
        } else {
            tvName.setText("Data for " + downloadApk.appInfo.name);
        }
        // Size, status and button texts and the progress value come straight from the entry and
        // its getters.
        tvDownloadPerSize.setText(downloadApk.downloadPerSize);
        tvStatus.setText(downloadApk.getStatusText());
        tvDownload.setText(downloadApk.getButtonText());
        progressBar.setProgress(downloadApk.progress);

    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The whole row opens a delete confirmation, attached once the children have been
        // inflated.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.confirm_delete_data);
                builder.setTitle(R.string.notice);

                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancels the task in the service and deletes the database row before
                        // posting, so the count in DownloadNumberEvent is read after removal.
                        DownloadService.intentRemove(getContext(), downloadApk, downloadApk.downloadId);
                        DBManager.getInstance().deleteDownloadApk(downloadApk);
                        EventBus.getDefault().post(new DeleteDownloadApkEvent(downloadApk));
                        EventBus.getDefault().post(new DownloadNumberEvent(DBManager.getInstance().getDownloadingCount()));
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        });

    }


}
