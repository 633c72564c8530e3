/*
 * A list-row view that shows one app's icon, name, seller and rating, and offers two actions.
 * Tapping the row opens the app's detail screen. The install button fetches download links and, if
 * the first link passes the install check, records an APK download, and possibly a data-file
 * download, in the database. It hands each one to the download service and then opens the manager
 * screen a second later. Both actions read the app set by bindItem, so binding must come first.
 */
package net.telretec.ui.category.item;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.i.api.model.AppDetailInfo;
import com.i.api.model.Link;
import com.i.api.request.AppDownLoadLinksRequest;
import com.i.core.utils.TransactionUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.telretec.R;
import net.telretec.base.view.BaseItemView;
import net.telretec.model.DownloadApk;
import net.telretec.service.DownloadService;
import net.telretec.system.DBManager;
import net.telretec.system.UIMananger;
import net.telretec.system.UrlMap;
import net.telretec.ui.detail.AppDetailActivity;
import net.telretec.ui.manager.ManagerActivity;
import net.telretec.ui.view.DialogAsyncTask;
import net.telretec.utils.FlurryUtil;
import net.telretec.utils.InstallCheckUtil;

public class ItemAppView extends BaseItemView<AppDetailInfo> {
    @Bind(R.id.iv_icon)
    ImageView ivIcon;
    @Bind(R.id.tv_name)
    TextView tvName;
    @Bind(R.id.tv_seller)
    TextView tvSeller;
    @Bind(R.id.tv_rating)
    TextView tvRating;
    @Bind(R.id.iv_rating)
    ImageView imgRating;

    /**
     * Item last passed to bindItem; both click handlers read it, so it must be set before any
     * click.
     */
    AppDetailInfo app;

    /**
     * Kept from whichever constructor ran and used as the Picasso context in bindItem.
     */
    private Context context;

    public ItemAppView(Context context) {
        super(context);
        this.context = context;
    }

    public ItemAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ItemAppView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public ItemAppView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    public void bindItem(AppDetailInfo appDetailInfo) {
        app = appDetailInfo;
        // The icon is resized to 200x200 pixels, and the launcher icon is shown if loading fails.
        Picasso.with(context).load(appDetailInfo.getAppUrl()).resize(200, 200).error(R.mipmap.ic_launcher).into(ivIcon);
        tvName.setText(appDetailInfo.name);
        tvSeller.setText(appDetailInfo.seller);
        // An empty rating or exactly "0" shows the no-data text and hides the star image; "4.5"
        // shows both, and "0.0" counts as a real rating.
        if (TextUtils.isEmpty(appDetailInfo.rating) || "0".equals(appDetailInfo.rating)) {
            tvRating.setText(R.string.no_data);
            imgRating.setVisibility(GONE);
        } else {
            tvRating.setText(appDetailInfo.rating);
            imgRating.setVisibility(VISIBLE);
        }
    }

    @OnClick(R.id.tv_install)
    public void installApp() {
        // Ad items record a click and load the ad URL into the shared web view; the download below
        // happens either way.
        if (!TextUtils.isEmpty(app.ad_url)) {
        /*ad analysis*/
            FlurryUtil.clickAd(app.appid, "POSITION_AD_LIST_ITEM");
            UIMananger.getInstance().loadingWebView.setUrl(app.ad_url);
        }

        // The link request runs inside a DialogAsyncTask, which calls back onSuccess with the link
        // list or onException with the error.
        AppDownLoadLinksRequest request = new AppDownLoadLinksRequest(app.appid);
        DialogAsyncTask<ArrayList<Link>> linkDialogAsyncTask = new DialogAsyncTask<ArrayList<Link>>(getContext(), request) {
            @Override
            protected void onSuccess(ArrayList<Link> response) throws Exception {
                super.onSuccess(response);
                // A null or empty list shows a toast, hides the progress dialog and stops without
                // downloading.
                if (response == null || response.size() == 0) {
                    UIMananger.getInstance().showToast(R.string.no_link_for_download);
                    UIMananger.getInstance().hiddenProgressDialog();
                    return;
                }
                // Only the first link is checked and used; a non-empty result is a message that is
                // shown as a toast instead of downloading.
                String result = InstallCheckUtil.checkCouldInstall(response.get(0));
                if (TextUtils.isEmpty(result)) {
                    Link curLink = response.get(0);
                    DownloadApk apk = new DownloadApk();
                    // The id joins the app id and the link version, e.g. "123" and "2.0" give
                    // "123_2.0".
                    apk.packageId = app.appid + "_" + curLink.version;
                    apk.appInfo = app;
                    apk.link = curLink.link;
                    // fileType 0 marks the APK entry; the data-file entry below uses 1, and both
                    // start with status 1.
                    apk.status = 1;
                    apk.fileType = 0;
                    DBManager.getInstance().insertDownloadApk(apk);
                    // The download id is the current millisecond time cast to int, keeping only
                    // its low 32 bits.
                    DownloadService.intentDownload(ItemAppView.this.getContext(), (int) System.currentTimeMillis(), apk.link, apk);
                    // A data file is queued only when a data link exists and its location passes
                    // isWithinExternalStorage.
                    if (!TextUtils.isEmpty(curLink.data_link) && isWithinExternalStorage(curLink.data_location)) {
                        DownloadApk data = new DownloadApk();
                        data.appInfo = app;
                        // Only "SDcard" locations get a full path, e.g. "SDcard/obb/x" becomes the
                        // external storage path plus "/obb/x"; other locations record only
                        // dataDir.
                        if (curLink.data_location.startsWith("SDcard")) {
                            String path = curLink.data_location.replace("SDcard/","");
                            data.dataFilePath = Environment.getExternalStorageDirectory().getPath() + "/" + path;
                        }
                        data.status = 1;
                        data.link = curLink.data_link;
                        data.dataDir = curLink.data_location;
                        data.fileType = 1;
                        DBManager.getInstance().insertDownloadApk(data);
                        DownloadService.intentDownload(ItemAppView.this.getContext(), (int) System.currentTimeMillis(), data.link, data);
                    }
                    // Waits one second, then opens the manager screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UrlMap.startActivityWithUrl(ManagerActivity.class, TransactionUtil.Transaction.PUSH_IN);
                        }
                    }, 1000);
                } else {
                    UIMananger.getInstance().showToast(result);
                }
            }

            @Override
            protected void onException(Exception error) throws Exception {
                super.onException(error);
                UIMananger.getInstance().showToast(error);
            }
        };
        linkDialogAsyncTask.execute();
    }

    /**
     * Returns true without checking for null locations and for any that do not start with
     * "SDcard". Otherwise it strips "SDcard/", resolves the rest canonically against the external
     * storage root, and accepts only the root itself or paths under root plus a separator. For
     * example, "SDcard/../x" resolves outside the root and is rejected. The separator check keeps
     * a sibling directory whose name merely starts with the root's name from passing, and an
     * IOException rejects the location.
     */
    private static boolean isWithinExternalStorage(String location) {
        if (location == null || !location.startsWith("SDcard")) {
            return true;
        }
        File base = Environment.getExternalStorageDirectory();
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = new File(base, location.replace("SDcard/", "")).getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The whole row opens the detail screen for the bound app's id.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlMap.startActivityWithUrl(UrlMap.getUrlAppDetail(app.appid), AppDetailActivity.class,
                        TransactionUtil.Transaction.PUSH_IN);
            }
        });
    }

}
