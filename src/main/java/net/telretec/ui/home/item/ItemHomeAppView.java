/*
 * Shows one app in the home screen's horizontal lists and starts its download when the install
 * button is tapped. bindItem fills the icon, name, seller and rating and keeps the item for later
 * clicks. onFinishInflate sizes the card so about two and a half cards fit across the screen.
 * onClick fetches download links in a DialogAsyncTask. On success it stores and queues an APK
 * download, plus a data-file download when a data link exists, then opens ManagerActivity one
 * second later.
 */
package net.telretec.ui.home.item;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.i.api.model.AppDetailInfo;
import com.i.api.model.Link;
import com.i.api.request.AppDownLoadLinksRequest;
import com.i.core.utils.DensityUtil;
import com.i.core.utils.StringUtil;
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
import net.telretec.ui.manager.ManagerActivity;
import net.telretec.ui.view.DialogAsyncTask;
import net.telretec.utils.FlurryUtil;
import net.telretec.utils.InstallCheckUtil;

public class ItemHomeAppView extends BaseItemView<AppDetailInfo> implements View.OnClickListener {
    @Bind(R.id.iv_icon)
    public ImageView ivIcon;
    @Bind(R.id.tv_name)
    public TextView tvName;
    @Bind(R.id.tv_seller)
    public TextView tvSeller;
    @Bind(R.id.tv_rating)
    public TextView tvRating;
    @Bind(R.id.iv_rating)
    public ImageView imgRating;
    @Bind(R.id.tv_install)
    public TextView tvInstall;

    /**
     * Set by bindItem and read by onClick, so a tap before the first bindItem would read null.
     */
    private AppDetailInfo appInfo;
    private Context mContext;

    public ItemHomeAppView(Context context) {
        super(context);
        mContext = context;
    }

    public ItemHomeAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ItemHomeAppView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public ItemHomeAppView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    /**
     * Must run after inflation, because it writes into the bound ivIcon and text fields.
     */
    @Override
    public void bindItem(AppDetailInfo item) {
        this.appInfo = item;
        // Scales the icon to 200x200 pixels before ImageView display, whatever the card size.
        Picasso.with(mContext).load(item.icon).resize(200,200).into(ivIcon);
        tvName.setText(item.name);
        tvSeller.setText(item.seller);
        // A rating is shown only when it is non-empty and not exactly "0"; "0.0" would still
        // display with its star image, while "" or "0" shows the no_rating text and removes the
        // image from layout.
        if (!StringUtil.isEmpty(item.rating) && !"0".equals(item.rating)){
            tvRating.setText(item.rating);
            imgRating.setVisibility(View.VISIBLE);
        }else{
            tvRating.setText(R.string.no_rating);
            imgRating.setVisibility(View.GONE);
        }
    }

    /**
     * Card width is (screen width minus 18 dp) / 2.5. For example, a 1080 px screen where
     * dip2px(18) is 54 gives (1080 - 54) / 2.5 = 410.4, truncated to 410.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int width = (int) ((DensityUtil.getScreenWidth(mContext) - DensityUtil.dip2px(mContext, 18)) / 2.5);
        ViewGroup.LayoutParams params = getLayoutParams();

        params.width = width;
        setLayoutParams(params);

        // The icon is made square, 16 dp narrower than the card: 410 - 48 = 362 px at the density
        // used above.
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams)ivIcon.getLayoutParams();
        iconParams.width = width - DensityUtil.dip2px(mContext, 16);
        iconParams.height = width - DensityUtil.dip2px(mContext, 16);
        // A View keeps one click listener, so whichever registration on tv_install runs last is
        // the one that fires.
        tvInstall.setOnClickListener(this);
    }

    @Override
    @OnClick(R.id.tv_install)
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_install:
                // An ad URL is recorded with Flurry and loaded into the shared loading WebView
                // before the link request, not instead of it.
                if (!TextUtils.isEmpty(appInfo.ad_url)) {
                    FlurryUtil.clickAd(appInfo.appid, "POSITION_AD_HOME_ITEM");
                    UIMananger.getInstance().loadingWebView.setUrl(appInfo.ad_url);
                }
                AppDownLoadLinksRequest request = new AppDownLoadLinksRequest(appInfo.appid);
                DialogAsyncTask<ArrayList<Link>> linkDialogAsyncTask = new DialogAsyncTask<ArrayList<Link>>(getContext(), request){
                    @Override
                    protected void onSuccess(ArrayList<Link> sectionList) throws Exception {
                        super.onSuccess(sectionList);
                        // Empty or null results end with a toast and an explicit hide of the
                        // progress dialog.
                        if (sectionList == null || sectionList.size() == 0){
                            UIMananger.getInstance().showToast(R.string.no_link_for_download);
                            UIMananger.getInstance().hiddenProgressDialog();
                            return;
                        }
                        // Only the first returned link is ever checked or downloaded; a non-empty
                        // check result is shown as the toast text.
                        String checkResult = InstallCheckUtil.checkCouldInstall(sectionList.get(0));
                        if (!TextUtils.isEmpty(checkResult)){
                            UIMananger.getInstance().showToast(checkResult);
                            return;
                        }
                        Link curLink = sectionList.get(0);
                        // A data file bound for "SDcard…" is refused when its relative path,
                        // resolved under external storage, falls outside that directory.
                        if (!TextUtils.isEmpty(curLink.data_link) && curLink.data_location.startsWith("SDcard")
                                && !isInsideExternalStorage(curLink.data_location.replace("SDcard/", ""))){
                            UIMananger.getInstance().showToast(R.string.no_link_for_download);
                            return;
                        }
                        DownloadApk download = new DownloadApk();
                        // The APK (fileType 0) and its data file (fileType 1) share this key. For
                        // example, appid "42" and version "3" give "42_3".
                        download.packageId = appInfo.appid + "_" + curLink.version;
                        download.appInfo = appInfo;
                        download.link = curLink.link;
                        download.fileType = 0;
                        download.status = 1;
                        DBManager.getInstance().insertDownloadApk(download);
                        // The current time in milliseconds is narrowed to int, keeping only its
                        // low 32 bits, and passed as the first numeric argument.
                        DownloadService.intentDownload(ItemHomeAppView.this.getContext(), (int) System.currentTimeMillis(), download.link, download);
                        if (!TextUtils.isEmpty(curLink.data_link)){
                            DownloadApk dataDownload = new DownloadApk();
                            dataDownload.appInfo = appInfo;
                            dataDownload.packageId = appInfo.appid + "_" + curLink.version;
                            // String.replace removes every "SDcard/" occurrence, not just the
                            // prefix. "SDcard/Android/obb" becomes "<external
                            // storage>/Android/obb". Other locations leave dataFilePath unset but
                            // still keep dataDir.
                            if (curLink.data_location.startsWith("SDcard")){
                                String dataDir = curLink.data_location.replace("SDcard/", "");
                                dataDownload.dataFilePath = Environment.getExternalStorageDirectory().getPath() + "/" + dataDir;
                            }
                            dataDownload.status = 1;
                            dataDownload.link = curLink.data_link;
                            dataDownload.dataDir = curLink.data_location;
                            dataDownload.fileType = 1;
                            DBManager.getInstance().insertDownloadApk(dataDownload);
                            DownloadService.intentDownload(ItemHomeAppView.this.getContext(), (int) System.currentTimeMillis(), dataDownload.link, dataDownload);
                        }
                        // Open the download manager after a short delay
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                UrlMap.startActivityWithUrl(ManagerActivity.class, TransactionUtil.Transaction.PUSH_IN);
                            }
                        }, 1000);
                    }

                    // Request failures are shown as a toast built from the exception.
                    @Override
                    protected void onException(Exception e) throws Exception {
                        super.onException(e);
                        UIMananger.getInstance().showToast(e);
                    }
                };
                linkDialogAsyncTask.execute();
                break;
        }
    }

    /**
     * getCanonicalFile resolves ".." and symbolic links before comparing. "../x" therefore
     * resolves outside and returns false. Appending the separator stops a sibling such as
     * "/storage/emulated/0abc" from matching "/storage/emulated/0". Canonicalization failures
     * propagate as IOException.
     */
    private static boolean isInsideExternalStorage(String dataDir) throws IOException {
        File base = Environment.getExternalStorageDirectory().getCanonicalFile();
        File target = new File(base, dataDir).getCanonicalFile();
        return target.equals(base) || target.getPath().startsWith(base.getPath() + File.separator);
    }
}
