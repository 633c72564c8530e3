/*
 * Shows a dialog that downloads a plugin APK, installs it with RePlugin and then opens its main
 * activity. The download link, version log and size text come from newInstance and are stored both
 * in fields and in the arguments Bundle, which onCreate reads back. onCreateView builds the whole
 * layout in code: a logo, text, a hidden status line, a hidden progress bar, and Start and cancel
 * buttons. Start enqueues an okdownload task into a fixed file under Constant.DOWNLOAD_DIR.
 * Progress fills the bar up to 95, and on completion installPlugin installs the file, sets the bar
 * to 100, launches the plugin and dismisses the dialog. The task field is shared by the download
 * code, the cancel button and onDestroy, which both cancel it when it is set.
 */
package net.telretec.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.auth.FirebaseAuth;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.qihoo360.replugin.RePlugin;

import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.ThemeUtil;

public class InstallPlugInFragment extends DialogFragment{
    private final String TAG = "MegaLoginFragment";

    public String ARGS_DOWNLOADLINK;
    public String ARGS_VERSION_LOG;

    /**
     * Null until Start is pressed; the cancel button and onDestroy cancel it only when it is
     * non-null.
     */
    private DownloadTask task;
    private TextView downloadAndInstallButton;
    private CheckBox savePasswordCheck;
    private TextView subtitle;
    private TextView explanation;
    private TextView status;
    private FirebaseAuth mAuth;
    private LinearLayout mLayout;
    private ProgressBar progressBar;

    /**
     * Computed in onCreateView as 10dp in pixels before initView runs, because every child's
     * margins use it.
     */
    private int margin;



    private String downloadLink;
    private String versionLog;
    /**
     * Shown as received, with no parsing, after the size label in the explanation text.
     */
    private String fileSize;
    /**
     * Set to true after the first Start tap and never reset, so one dialog instance enqueues at
     * most one download; after an error, Start does nothing.
     */
    private boolean isDownloading = false;

    /**
     * Together with fileName, this gives the download target, and installPlugin rebuilds the same
     * path as downloadDir + "/" + fileName, so both places must agree.
     */
    private String downloadDir = Constant.DOWNLOAD_DIR;
    private String fileName = "download_plugin.apk";

    /**
     * Leaves link, log and size null; String.format then renders the explanation with the text
     * "null" in those spots.
     */
    public static InstallPlugInFragment newInstance(){
        Bundle args = new Bundle();
        InstallPlugInFragment fragment = new InstallPlugInFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fields give the values to this instance immediately, while the Bundle carries them to an
     * instance recreated by the system, whose fields start empty.
     */
    public static InstallPlugInFragment newInstance(String downloadLink, String versionLog, String fileSize){
        InstallPlugInFragment installPlugInFragment = new InstallPlugInFragment();
        installPlugInFragment.downloadLink = downloadLink;
        installPlugInFragment.versionLog = versionLog;
        installPlugInFragment.fileSize = fileSize;

        Bundle args = new Bundle();
        args.putString("download_link", downloadLink);
        args.putString("version_log", versionLog);
        args.putString("file_size", fileSize);
        installPlugInFragment.setArguments(args);
        return installPlugInFragment;
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The current field value is the fallback, so a missing key keeps whatever newInstance
            // set instead of nulling it.
            downloadLink = args.getString("download_link", downloadLink);
            versionLog = args.getString("version_log", versionLog);
            fileSize = args.getString("file_size", fileSize);
        }
    }

    @Override
    public void onDestroy() {
        // Stops a running download when the dialog is destroyed, so its listener no longer updates
        // this dialog's views.
        if (task != null) {
            task.cancel();
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Assigned only when null, so a rebuilt view keeps the same FirebaseAuth reference.
        if(mAuth == null) {
            mAuth = FirebaseAuth.getInstance();
        }

        // The root is built in code rather than inflated, with a minimum width of 280dp so the
        // dialog does not shrink to its content.
        mLayout = new LinearLayout(getContext());
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mLayout.setMinimumWidth(DpiUtil.dp2px(getContext(), 280));

        margin = DpiUtil.dp2px(getContext(), 10);

        initView();
        return mLayout;
    }
    private void handleNoDataError() {
        explanation.setTextColor(Color.RED);
        explanation.setText(getString(R.string.loading));
    }

    /**
     * Children appear top to bottom in addView order: logo, subtitle, explanation, status,
     * progress bar, Start, cancel. Status, explanation and both buttons are kept in fields for
     * later updates.
     */
    private void initView() {

        {
            ImageView logo = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DpiUtil.dp2px(getContext(), 72), DpiUtil.dp2px(getContext(), 72));
            layoutParams.setMargins(margin, margin, margin, margin);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
            logo.setLayoutParams(layoutParams);
            logo.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.acm_icon_logo));
            logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mLayout.addView(logo);
        }
        {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin, margin, margin, margin);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;

            subtitle = new TextView(getContext());
            subtitle.setLayoutParams(layoutParams);
            subtitle.setGravity(Gravity.CENTER);
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            subtitle.setText(getString(R.string.install_sub_title));
            mLayout.addView(subtitle);
        }

        {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin, margin, margin, margin);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;

            explanation = new TextView(getContext());
            explanation.setLayoutParams(layoutParams);
            explanation.setGravity(Gravity.CENTER);
            explanation.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            // With a version log "Fixed crash" and a size "5 MB", this shows "Fixed crash" on one
            // line and the size label followed by "5 MB" on the next.
            explanation.setText(String.format("%s\n%s %s",versionLog,getString(R.string.install_apk_size),fileSize));
            mLayout.addView(explanation);
        }

        {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin, margin, margin, margin);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;

            status = new TextView(getContext());
            status.setLayoutParams(layoutParams);
            status.setGravity(Gravity.CENTER);
            status.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            status.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimaryDark));
            // Hidden until taskStart makes it visible, so nothing shows before a download begins.
            status.setVisibility(View.GONE);
            mLayout.addView(status);
        }

        {
            // The style attribute passed as the third argument gives a horizontal bar. A max of
            // 100 makes its progress a percentage.
            progressBar =new ProgressBar(getContext(),null,android.R.attr.progressBarStyleHorizontal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DpiUtil.dp2px(getContext(),260), DpiUtil.dp2px(getContext(),8));
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
            progressBar.setLayoutParams(layoutParams);
            progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(),R.drawable.progressbar_green));
            progressBar.setMax(100);
            // Also hidden until taskStart.
            progressBar.setVisibility(View.GONE);

            mLayout.addView(progressBar);
        }

        {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin, margin, margin, margin);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;

            downloadAndInstallButton = new TextView(getContext());
            downloadAndInstallButton.setLayoutParams(layoutParams);
            downloadAndInstallButton.setTextColor(ThemeUtil.getColor(getContext(),R.attr.colorBackgroundWhite));
            downloadAndInstallButton.setGravity(Gravity.CENTER);
            downloadAndInstallButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            downloadAndInstallButton.setText(getString(R.string.start));

            downloadAndInstallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is set in the same click handler on the UI thread, so a second tap
                    // always sees it set.
                    if(!isDownloading) {
                        startDownload();
                        isDownloading = true;
                    }
                }
            });
            mLayout.addView(downloadAndInstallButton);
        }


        {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin, margin, margin, margin);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;

            TextView textView = new TextView(getContext());
            textView.setLayoutParams(layoutParams);
            textView.setText(getString(R.string.cancel));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            textView.setGravity(Gravity.CENTER);
            mLayout.addView(textView);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancels only a started download, then closes the dialog either way.
                    if(task != null) {
                        task.cancel();
                    }
                    dismiss();
                }
            });
        }

    }

    private void startDownload(){

        // Progress callbacks come at most every 500 ms. With setPassIfAlreadyCompleted(false),
        // okdownload fetches the file again rather than treating an existing completed download as
        // done, so a stale file at the same path is replaced.
        task = new DownloadTask.Builder(downloadLink, downloadDir, fileName).setMinIntervalMillisCallbackProcess(500).setPassIfAlreadyCompleted(false).build();
        task.enqueue(new DownloadListener1() {
            @Override
            public void taskStart(DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
                // Each start resets the bar to 0 and shows the status line and bar that initView
                // hid.
                status.setVisibility(View.VISIBLE);
                status.setText(getString(R.string.downloading));
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
            }

            @Override
            public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {

            }

            @Override
            public void progress(DownloadTask task, long currentOffset, long totalLength) {
                if(task.getInfo() != null) {
                    // Scales bytes to 0..95, leaving the last 5 points for the install step. For
                    // example, 3,000,000 of 6,000,000 bytes gives 3,000,000 × 95 / 6,000,000 =
                    // 47.5, and the int cast truncates it to 47. The block is skipped when the
                    // task has no info yet.
                    progressBar.setProgress((int) ((float)(task.getInfo().getTotalOffset() * 95) / task.getInfo().getTotalLength()));
                }
            }

            @Override
            public void taskEnd(DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                // Only three causes change the text; others, such as CANCELED, leave the status as
                // it was, and only COMPLETED proceeds to install.
                switch (cause) {
                    case COMPLETED:
                        status.setText(getString(R.string.complete));
                        // Pins the bar at 95 in case the last progress callback was throttled
                        // before reaching it.
                        progressBar.setProgress(95);
                        installPlugin();
                        break;
                    case ERROR:
                        status.setText(getString(R.string.error));
                        break;
                    case PRE_ALLOCATE_FAILED:
                        status.setText(getString(R.string.disk_full));
                        break;

                }
            }

            @Override
            public void retry(DownloadTask task, @NonNull ResumeFailedCause cause) {

            }
        });
    }

    private void installPlugin(){
        status.setText(getString(R.string.installHint));
        // RePlugin.install returns plugin info on success and null on failure, and that result
        // alone picks the branch below.
        final com.qihoo360.replugin.model.PluginInfo info = RePlugin.install(downloadDir + "/" + fileName);
        if (info != null) {
            status.setText(getString(R.string.success));
            // Reaching 100 happens only here, after a successful install.
            progressBar.setProgress(100);

            //如果已安装
            if(RePlugin.isPluginInstalled("net.telretec.download.plugin.megamanager")) {
                // The launch intent targets the plugin's MainActivity. It passes the current
                // Firebase user's uid under the key "firebase_token", plus the download directory.
                Intent i = RePlugin.createIntent(
                        "net.telretec.download.plugin.megamanager",
                        "net.telretec.download.plugin.megamanager.MainActivity");
                i.putExtra("firebase_token",FirebaseAuth.getInstance().getCurrentUser().getUid());
                i.putExtra("download_dir",Constant.DOWNLOAD_DIR);
                RePlugin.startActivity(getActivity(), i);
            }

            // Dismissed only after a successful install; on failure the dialog stays open showing
            // the failed text.
            dismiss();
            //如果没有安装成功
        } else {
            status.setText(R.string.failed);
        }
    }

    /**
     * Performs the same launch as installPlugin without installing anything, and closes the dialog
     * only when the plugin is already installed.
     */
    private void launchPlugin(){
        if(RePlugin.isPluginInstalled("net.telretec.download.plugin.megamanager")) {
            Intent i = RePlugin.createIntent(
                    "net.telretec.download.plugin.megamanager",
                    "net.telretec.download.plugin.megamanager.MainActivity");
            i.putExtra("firebase_token", FirebaseAuth.getInstance().getCurrentUser().getUid());
            i.putExtra("download_dir", Constant.DOWNLOAD_DIR);
            RePlugin.startActivity(getActivity(), i);

            dismiss();
        }
    }

}
