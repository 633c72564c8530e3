/*
 * Shows one app in the update list and drives its download from the row's button. bindItem copies
 * a DownloadApk into the widgets and keeps it in downloadApk. onBtnClick reads that saved item
 * and, depending on its status, fetches links, installs the downloaded file, confirms a pause or
 * restarts the download. Fetching links goes through installApp, which requests the app's links in
 * a dialog task, stores a record for the first link and starts its download, and stores a second
 * record when that link carries data. bindItem must run before any click, since the handlers read
 * the saved item.
 */
package net.telretec.ui.manager.item;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.i.api.model.AppDetailInfo;
import com.i.api.model.Link;
import com.i.api.request.AppDownLoadLinksRequest;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import net.telretec.R;
import net.telretec.base.view.BaseItemView;
import net.telretec.model.DownloadApk;
import net.telretec.service.DownloadService;
import net.telretec.system.DBManager;
import net.telretec.system.UIMananger;
import net.telretec.ui.view.DialogAsyncTask;
import net.telretec.utils.FileUtil;
import net.telretec.utils.FlurryUtil;
import net.telretec.utils.InstallCheckUtil;

public class ItemDownloadingUpdateView extends BaseItemView<DownloadApk> {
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
    @Bind(R.id.rating_layout)
    RelativeLayout ratingLayout;
    @Bind(R.id.tv_rating)
    TextView tvRating;
    @Bind(R.id.iv_rating)
    ImageView imgRating;

    /**
     * Item from the latest bindItem call; onBtnClick reads it, and installApp's success callback
     * overwrites its link.
     */
    private DownloadApk downloadApk;
    private Context mContext;

    public ItemDownloadingUpdateView(Context context) {
        super(context);
        this.mContext = context;
    }

    public ItemDownloadingUpdateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public ItemDownloadingUpdateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    public ItemDownloadingUpdateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
    }

    @Override
    public void bindItem(DownloadApk item) {
        this.downloadApk = item;
        // Any failure while loading the icon is swallowed, so the name and status below are still
        // set.
        try {
            Picasso.with(mContext).load(downloadApk.appInfo.icon).resize(180, 180).into(ivIcon);
        } catch (Exception e) {

        }
        tvName.setText(downloadApk.appInfo.name);
        // A positive progress shows the download layout (speed text, status, button text and
        // progress bar) and hides the rating. Zero or less shows catalogue details instead: for
        // example, progress 0 shows the seller, "VER:" followed by the current version, and the
        // rating block.
        if (downloadApk.progress > 0){
            tvDownloadPerSize.setText(downloadApk.downloadPerSize);
            tvDownloadPerSize.setVisibility(View.VISIBLE);
            tvStatus.setText(downloadApk.getStatusText());
            tvDownload.setText(downloadApk.getButtonText());
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(downloadApk.progress);
            ratingLayout.setVisibility(View.GONE);
        }else {
            tvDownloadPerSize.setText(downloadApk.appInfo.seller);
            tvStatus.setText("VER" + ":" + downloadApk.appInfo.curVersion);
            progressBar.setVisibility(View.GONE);
            tvRating.setVisibility(View.VISIBLE);
            tvDownload.setText(downloadApk.getButtonText());
            ratingLayout.setVisibility(View.VISIBLE);
            // Only a rating string of exactly "0" shows the no-rating text and hides the rating
            // icon; any other value is shown as text with the icon.
            if ("0".equals(downloadApk.appInfo.rating)) {
                tvRating.setText(R.string.no_rating);
                imgRating.setVisibility(GONE);
            } else{
                tvRating.setText(downloadApk.appInfo.rating);
                imgRating.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @OnClick(R.id.tv_download)
    public void onBtnClick() {
        // Branches on status. 0 fetches links through installApp. 6 installs the file at the path
        // DownloadService gives for this item and logs the install. 3 asks for confirmation before
        // pausing. Every other value starts the download again with the stored link and the
        // current time truncated to an int.
        if (downloadApk.status == 0) {
            installApp(downloadApk.appInfo);
        } else if (downloadApk.status == 6) {
            File file = new File(DownloadService.getDownloadPath(downloadApk));
            FileUtil.installApp(getContext(), file);
            FlurryUtil.installApk(downloadApk);
        } else if (downloadApk.status == 3) {
            // The pause intent is sent only from the dialog's positive button; cancelling sends
            // nothing to the service.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.pause);
            builder.setTitle(R.string.notice);
            builder.setPositiveButton(R.string.pause, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DownloadService.intentPause(getContext(), downloadApk.link, downloadApk.downloadId);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        } else {
            DownloadService.intentDownload(getContext(), (int) System.currentTimeMillis(), downloadApk.link, downloadApk);
        }
    }

    /**
     * Requests the app's download links by appid. On success only the first link is used. An empty
     * or null list shows a no-link toast and hides the progress dialog. An exception is shown as a
     * toast.
     */
    private void installApp(final AppDetailInfo appInfo) {
        AppDownLoadLinksRequest appDownLoadLinksRequest = new AppDownLoadLinksRequest(appInfo.appid);
        DialogAsyncTask<ArrayList<Link>> appDownLoadLinksTask = new DialogAsyncTask<ArrayList<Link>>(getContext(), appDownLoadLinksRequest) {
            @Override
            protected void onSuccess(ArrayList<Link> links) throws Exception {
                super.onSuccess(links);
                if (links != null && links.size() != 0) {
                    // The install check on the first link runs before anything is saved. An empty
                    // result lets the install proceed; any other text is shown as a toast and
                    // nothing is downloaded. downloadApk.link is updated in either case.
                    String couldInstall = InstallCheckUtil.checkCouldInstall(links.get(0));
                    downloadApk.link = links.get(0).link;
                    if (TextUtils.isEmpty(couldInstall)) {
                        Link curLink = links.get(0);
                        DownloadApk curDownloadApk = new DownloadApk();
                        // The APK record gets fileType 2 and a packageId built from appid and link
                        // version, so appid 42 with version 3 gives "42_3". It is inserted into
                        // the database before its download intent is sent.
                        curDownloadApk.fileType = 2;
                        curDownloadApk.packageId = appInfo.appid + "_" + curLink.version;
                        curDownloadApk.appInfo = appInfo;
                        curDownloadApk.link = curLink.link;
                        DBManager.getInstance().insertDownloadApk(curDownloadApk);
                        DownloadService.intentDownload(ItemDownloadingUpdateView.this.getContext(), (int) System.currentTimeMillis(), curDownloadApk.link, curDownloadApk);

                        // A data record is added only when the link has a data_link. It is stored
                        // with status 3 and fileType 1, but no download is started for it here.
                        if (!TextUtils.isEmpty(curLink.data_link)) {
                            DownloadApk downloadApkData = new DownloadApk();
                            downloadApkData.appInfo = appInfo;
                            // Locations starting with SDcard are mapped under external storage, so
                            // "SDcard/games/x" gives the subPath "games/x". The canonical-path
                            // check sets dataFilePath only when the resolved path is the storage
                            // root or lies inside it, so a subPath such as "../x" leaves it unset.
                            if (curLink.data_location.startsWith("SDcard")) {
                                String subPath = curLink.data_location.replace("SDcard/", "");
                                File storageDir = Environment.getExternalStorageDirectory();
                                String storagePath = storageDir.getCanonicalPath();
                                String dataPath = new File(storageDir, subPath).getCanonicalPath();
                                if (dataPath.equals(storagePath) || dataPath.startsWith(storagePath + File.separator)) {
                                    downloadApkData.dataFilePath = storageDir.getPath() + "/" + subPath;
                                }
                            }

                            downloadApkData.status = 3;
                            downloadApkData.link = curLink.data_link;
                            downloadApkData.dataDir = curLink.data_location;
                            downloadApkData.fileType = 1;
                            DBManager.getInstance().insertDownloadApk(downloadApkData);
                        }
                    } else {
                        UIMananger.getInstance().showToast(couldInstall);
                    }
                } else {
                    UIMananger.getInstance().showToast(R.string.no_link_for_download);
                    UIMananger.getInstance().hiddenProgressDialog();
                }
            }

            @Override
            protected void onException(Exception e) throws Exception {
                super.onException(e);
                UIMananger.getInstance().showToast(e);
            }
        };
        appDownLoadLinksTask.execute();
    }
}
