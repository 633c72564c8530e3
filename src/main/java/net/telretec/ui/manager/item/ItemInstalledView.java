/*
 * Shows one installed app and offers to uninstall it. Each constructor keeps the context and its
 * PackageManager. bindItem stores the InstalledApp, loads its icon through that PackageManager and
 * sets its name and version. The uninstall icon's listener is attached once after inflation and
 * reads the stored app when it is tapped.
 */
package net.telretec.ui.manager.item;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import net.telretec.R;
import net.telretec.base.view.BaseItemView;
import net.telretec.model.InstalledApp;

public class ItemInstalledView extends BaseItemView<InstalledApp> {
    @Bind(R.id.iv_icon)
    ImageView ivIcon;
    @Bind(R.id.tv_name)
    TextView tvName;
    @Bind(R.id.iv_uninstall)
    ImageView ivUninstall;
    @Bind(R.id.tv_version)
    TextView tvVersion;
    @Bind(R.id.tv_size)
    TextView tvSize;
    @Bind(R.id.tv_install)
    TextView tvInstall;

    private Context mContext;
    private InstalledApp installedApp;
    private PackageManager packageManager;

    public ItemInstalledView(Context context) {
        super(context);
        mContext = context;
        packageManager = context.getPackageManager();
    }

    public ItemInstalledView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        packageManager = context.getPackageManager();
    }

    public ItemInstalledView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        packageManager = context.getPackageManager();
    }

    public ItemInstalledView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        packageManager = context.getPackageManager();
    }

    @Override
    public void bindItem(InstalledApp item) {
        this.installedApp = item;
        ivIcon.setImageDrawable(installedApp.getIcon(packageManager));
        tvName.setText(item.appName);
        // The version is shown with a "v" prefix, so versionName "2.1" becomes "v2.1".
        tvVersion.setText("v" + item.versionName);
        // Only user apps show the uninstall icon; for other apps it is GONE, so it also takes no
        // layout space.
        if (item.isUserApp) {
            ivUninstall.setVisibility(VISIBLE);
        } else {
            ivUninstall.setVisibility(GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ivUninstall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads installedApp at tap time, so it acts on whichever app was
                // bound last. It sends ACTION_DELETE with a package URI such as
                // "package:com.example.app", which asks the system to uninstall that package.
                Uri packageUri = Uri.parse("package:" + installedApp.packageName);
                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(packageUri);
                mContext.startActivity(intent);
            }
        });
    }
}
