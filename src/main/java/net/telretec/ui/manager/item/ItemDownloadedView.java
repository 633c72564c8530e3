/*
 * Row view for a finished download. bindItem stores the entry and fills icon, name, seller,
 * version and the install button, whose label and visibility depend on fileType and status.
 * Tapping the button installs the downloaded file when status is 6 and otherwise launches the app.
 * Tapping the row asks for confirmation, then removes the download from the service, the database
 * and the disk and posts events so other views update. Entries with fileType 1 show the data tag
 * and a hidden button, and installApp ignores them.
 */
package net.telretec.ui.manager.item;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.i.core.utils.AppUtil;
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

public class ItemDownloadedView extends BaseItemView<DownloadApk> {
    @Bind(R.id.iv_icon)
    ImageView ivIcon;
    @Bind(R.id.data_tag)
    ImageView dataTagView;
    @Bind(R.id.tv_name)
    TextView tvName;
    @Bind(R.id.tv_install)
    TextView tvInstall;
    @Bind(R.id.tv_seller)
    TextView tvSeller;
    @Bind(R.id.tv_version)
    TextView tvVersion;
    /**
     * Set by bindItem; installApp, openApp and the delete dialog read it, so bindItem must run
     * before any tap.
     */
    private DownloadApk downloadApk;
    private Context mContext;

    @OnClick(R.id.tv_install)
    public void installApp() {
        if (downloadApk.fileType != 1) {
            // status 6: file downloaded and ready to install
            if (downloadApk.status == 6) {
                // The file path comes from DownloadService for this entry, and the install is then
                // recorded through FlurryUtil.
                FileUtil.installApp(getContext(), new File(DownloadService.getDownloadPath(downloadApk)));
                FlurryUtil.installApk(downloadApk);
            } else {
                // Every status other than 6 is treated as an app to launch.
                openApp();
            }
        }
    }

    public void openApp() {
        try {
            // The entry's appid is used as the package name; any exception from lookup or launch
            // ends in the not_install toast instead of a crash.
            Intent intent = AppUtil.getTopActivity().getPackageManager().getLaunchIntentForPackage(downloadApk.appInfo.appid);
            AppUtil.getTopActivity().startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getContext(), R.string.not_install, Toast.LENGTH_LONG).show();
        }
    }

    public ItemDownloadedView(Context context) {
        super(context);
        this.mContext = context;
    }

    public ItemDownloadedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public ItemDownloadedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    public ItemDownloadedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
    }

    @Override
    public void bindItem(DownloadApk downloadApk) {
        this.downloadApk = downloadApk;
        if (downloadApk.fileType == 1) {
            dataTagView.setVisibility(View.VISIBLE);
        } else {
            dataTagView.setVisibility(View.GONE);
        }
        // Picasso loads the icon asynchronously, resized to 180 by 180, into ivIcon.
        Picasso.with(mContext)
                .load(downloadApk.appInfo.icon)
                .resize(180, 180)
                .into(ivIcon);
        tvName.setText(downloadApk.appInfo.name);
        tvSeller.setText(downloadApk.appInfo.seller);
        tvVersion.setText("VER:" + downloadApk.appInfo.version);
        if (downloadApk.fileType == 1) {
            tvInstall.setText(R.string.installed);
            // INVISIBLE keeps the button's space in the layout, unlike the GONE used for the data
            // tag.
            tvInstall.setVisibility(INVISIBLE);
        } else {
            // status 7: app already installed
            if (downloadApk.status == 7) {
                tvInstall.setText(R.string.open_app);
                tvInstall.setVisibility(VISIBLE);
            } else {
                tvInstall.setText(R.string.install);
                tvInstall.setVisibility(VISIBLE);
            }
        }

    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Set in onFinishInflate so the whole-row click listener is attached once per inflated
        // view.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.confirm_delete);
                builder.setTitle(R.string.notice);

                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Steps run in order: cancel in the service, delete the database row,
                        // delete the file, then post events; the count in DownloadNumberEvent is
                        // read after the row is gone.
                        DownloadService.intentRemove(getContext(), downloadApk, downloadApk.downloadId);
                        DBManager.getInstance().deleteDownloadApk(downloadApk);
                        com.i.core.utils.FileUtil.deleteFile(new File(DownloadService.getDownloadPath(downloadApk)));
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

    /**
     * Returns true when PackageManager finds the package and false when it throws
     * NameNotFoundException.
     */
    private boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
}
