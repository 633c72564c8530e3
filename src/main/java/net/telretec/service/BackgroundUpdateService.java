/*
 * Downloads an update package in the background and hands the finished file to the UI. A caller
 * uses intentUpdate to start this service with an ACTION_UPDATE intent carrying the link, version
 * text and force flag. onStartCommand reads those extras, and startUpdate queues an OkDownload
 * task into the directory kept in shared settings. On completion a sticky BackgroundUpdateEvent
 * carries the file name, detail and force flag to subscribers, which can call popUpdateDialog to
 * offer installation from that same directory. Download errors whose message mentions a timeout
 * queue the same task again with the same listener.
 */
package net.telretec.service;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.event.BackgroundUpdateEvent;
import net.telretec.util.Constant;
import net.telretec.util.FileUtil;
import net.telretec.util.preference.SharedUtil;
import net.telretec.views.view_parts.UpdatingView;

import org.greenrobot.eventbus.EventBus;

public class BackgroundUpdateService extends Service {
    /**
     * Action that onStartCommand matches and that intentUpdate puts on its intent.
     */
    public static final String ACTION_UPDATE = "net.telretec.action_auto_update";

    private String versionDetail;
    private int ifForce;
    private OnFinishDownloadListener onFinishDownloadListener;

    public BackgroundUpdateService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default start mode from super.onStartCommand can restart the service with a null
        // intent, so this check keeps a restart from reading extras.
        if (intent != null) {
            String action = intent.getAction();
            // These keys must match the ones intentUpdate writes; a missing "ifforce" reads as 0,
            // which popUpdateDialog treats as a non-forced update.
            String link = intent.getStringExtra("link");
            String detail=intent.getStringExtra("versiondetail");
            Integer ifForce=intent.getIntExtra("ifforce",0);
            switch (action) {
                case ACTION_UPDATE:
                    SharedUtil.getInt(this, "KEY_UPDATE_LOG", SharedUtil.getInt(this, "KEY_UPDATE_LOG", 0) + 1);
                    startUpdate(link, detail,ifForce);
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }




    private void startUpdate(String url, final String detail, final int ifForce) {
        Log.e("BackgroundUpdate", "startupdate");
        // The target directory comes from the "net.telretec.global_setting" preference, with
        // Constant.DOWNLOAD_DIR as the default. A null filename lets OkDownload choose the name,
        // which taskEnd later reads back with getFilename. Progress is reported at most every 500
        // ms. Passing false to setPassIfAlreadyCompleted downloads again even when a completed
        // copy is found.
        DownloadTask.Builder builder = new DownloadTask.Builder(url, SharedUtil.getString(getApplicationContext(), "net.telretec.global_setting", Constant.DOWNLOAD_DIR), null).setMinIntervalMillisCallbackProcess(500).setPassIfAlreadyCompleted(false);
        builder.addHeader("User-Agent", "Android,ACMarket");

        // The task is final because taskEnd uses its own task argument, while this reference is
        // the one handed to enqueue.
        final DownloadTask task = builder.build();
        DownloadListener1 listener1 = new DownloadListener1() {
            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {

            }


            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {

            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                // Logs only the byte count so far; totalLength is not used.
                Log.e("BackgroundUpdate",""+currentOffset);
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                // Only COMPLETED and ERROR lead to any action; cancellation and other end causes
                // finish silently.
                if (cause == EndCause.COMPLETED) {
                    Log.e("BackgroundUpdate","taskEnd: "+task.getFilename());
                    SharedUtil.getInt(AppApplication.getContext(), "KEY_UPDATE_LOG", 0);
                    // A sticky post lets a subscriber that registers after the download finishes
                    // still receive the event. detail and ifForce are the values captured from
                    // this startUpdate call.
                    EventBus.getDefault().postSticky(new BackgroundUpdateEvent(task.getFilename(),detail,ifForce));
                }else if(cause==EndCause.ERROR){
                    Log.e("BackgroundUpdate","error");
                    if(realCause!=null&&!TextUtils.isEmpty(realCause.getMessage())) {
                        // The retry depends only on the message text. For example, "Read timed
                        // out" matches and the same task is queued again with this listener, so
                        // each such timeout starts another attempt. Errors with a null or empty
                        // message are not retried.
                        if (realCause.getMessage().contains("timeout") || realCause.getMessage().contains("Read timed out")) {
                            task.enqueue(this);
                        }
                    }
                }
            }
        };

        // enqueue runs the download asynchronously, so startUpdate returns at once.
        task.enqueue(listener1);
    }

    public void addOnDownloadFinishListener(OnFinishDownloadListener listener){
        this.onFinishDownloadListener=listener;
    }
    public interface OnFinishDownloadListener{
        void onFinish();
    }


    /**
     * Does nothing for a null or empty link. Otherwise it starts this service with the extras that
     * onStartCommand reads.
     */
    public void intentUpdate(Context context,@Nullable String updateLink, @Nullable String versionDetail,@Nullable Integer ifForce) {
        if (!TextUtils.isEmpty(updateLink)) {
            Log.e("BackgroundUpdate","updateLink: "+updateLink);
            Intent intent = new Intent(context, BackgroundUpdateService.class);
            intent.setAction(ACTION_UPDATE);
            intent.putExtra("link", updateLink);
            intent.putExtra("versiondetail", versionDetail);
            intent.putExtra("ifforce",ifForce);
            context.startService(intent);
        }
    }


    /**
     * forceLevel 1 blocks both the back key and outside touches. 0 allows the back key but not
     * outside touches. Any other value keeps Dialog's default cancel behaviour.
     */
    public void popUpdateDialog(Context mContext,String detail,int forceLevel,String fileName) {
        Log.e("BackgroundUpdate","popdialog");
        Dialog dialog = new Dialog(mContext);
        if (forceLevel == 1) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        } else if (forceLevel == 0) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
        }
        UpdatingView view = new UpdatingView(mContext);
        view.setDetailText(detail);
        view.setButtonText(mContext.getString(R.string.install));
        view.addDirectInstallClickListener(new UpdatingView.OnStartListener() {

            @Override
            public void onStartClick() {
                // The path is rebuilt from the same preference startUpdate used, so the file is
                // found only if that setting is unchanged since the download. If no file exists
                // there, the click does nothing.
                File file = new File(SharedUtil.getString(mContext,"net.telretec.global_setting",Constant.DOWNLOAD_DIR)+"/" + fileName);
                Log.e("UpdateDialog","Install Path:"+SharedUtil.getString(mContext,"net.telretec.global_setting",Constant.DOWNLOAD_DIR) + "/" + fileName);
                if (file.exists()) {
                    FileUtil.installApp(mContext, file);
                }
            }

        });
        dialog.setContentView(view);
        dialog.show();
        // The window attributes are changed after show(), once the dialog window is set up. For
        // example, with SCREEN_WIDTH 1080 the width becomes 980.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = Constant.SCREEN_WIDTH - 100;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }
}
