/*
 * Downloads either an app package or a database archive through OkDownload and turns the download
 * callbacks into status strings and a percentage for one registered ProgressListener. A caller
 * first picks the target with updateApp or updateDatabase, which set the URL and file name. It may
 * register a listener with addProgressListener, then calls startUpdate. The anonymous listener
 * reads mProgressListener on every callback. When a timeout ends the task, the same task is queued
 * again with the same callback object.
 */
package net.telretec.service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.preference.SharedUtil;

public class UpdateConnection {
    private Context mContext;
    private ProgressListener mProgressListener;
    private String url;
    /**
     * The prefix is the start of the app file name: updateApp appends "update.apk", giving
     * "ACMarket_update.apk", while updateDatabase replaces the whole value with localDBFileName.
     */
    private String pkgFileName = "ACMarket_";

    public static final String localDBFileName = "ACMarket_DB_Update.zip";

    /**
     * Dereferences mProgressListener without a check; its only callers are inside taskEnd's
     * non-null branch.
     */
    private void sendErrorMessage() {
        mProgressListener.onStatusMessageUpdate(AppApplication.getContext().getString(R.string.error));
    }

    /**
     * Replaces any earlier listener and returns this for chaining; because callbacks read the
     * field each time, a listener set after startUpdate still receives later events.
     */
    public UpdateConnection addProgressListener(ProgressListener progressListener){
        this.mProgressListener = progressListener;
        return this;
    }

    /**
     * Needs url to have been set by updateApp or updateDatabase first. The directory comes from
     * SharedUtil with the setting key and Constant.DOWNLOAD_DIR. Progress callbacks are throttled
     * to at most one per 500 ms, and setPassIfAlreadyCompleted(false) makes an existing finished
     * file download again rather than end at once.
     */
    public void startUpdate(){
        DownloadTask.Builder task = new DownloadTask.Builder(url, SharedUtil.getString(AppApplication.getContext(), "net.telretec.global_setting", Constant.DOWNLOAD_DIR), pkgFileName).setMinIntervalMillisCallbackProcess(500).setPassIfAlreadyCompleted(false);
        task.addHeader("User-Agent", "Android,ACMarket");

        DownloadTask downloadTask = task.build();

        // enqueue runs the download asynchronously, so startUpdate returns before any callback
        // fires.
        downloadTask.enqueue(new DownloadListener1() {
            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
                if (mProgressListener != null){
                    mProgressListener.onStatusMessageUpdate(AppApplication.getContext().getString(R.string.connecting));
                }
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
                if (mProgressListener != null){
                    mProgressListener.onStatusMessageUpdate(AppApplication.getContext().getString(R.string.retry));
                }
            }

            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
                // Only logs the task's connection count; the listener gets nothing here.
                Log.e("Updateconnection" , task.getConnectionCount() + "");
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                if (mProgressListener != null){
                    mProgressListener.onStatusMessageUpdate(AppApplication.getContext().getString(R.string.downloading));
                    // Float division keeps the fraction before scaling: 2,500,000 of 10,000,000
                    // bytes gives 0.25 × 100 = 25. If totalLength is 0, the division yields NaN or
                    // Infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
                    mProgressListener.onProgressChange((int)((float)currentOffset/(float)totalLength * 100));
                }
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception e, @NonNull Listener1Assist.Listener1Model model) {
                if (mProgressListener != null){
                    // On success the order is status text, then a forced 100, then onComplete, so
                    // the bar is full before completion is handled. Causes other than COMPLETED
                    // and ERROR, such as a cancel, report nothing.
                    if (cause == EndCause.COMPLETED){
                        mProgressListener.onStatusMessageUpdate(AppApplication.getContext().getString(R.string.complete));
                        mProgressListener.onProgressChange(100);
                        mProgressListener.onComplete();
                    }else if (cause == EndCause.ERROR){
                        if (e != null){
                            if (!TextUtils.isEmpty(e.getMessage())){
                                // Only timeout messages are retried, with no limit on how many
                                // times. A null exception, an empty message or any other error
                                // shows the generic error string. Without a listener this whole
                                // block is skipped, so nothing is retried.
                                if (e.getMessage().contains("timeout") || e.getMessage().contains("Read timed out")){
                                    mProgressListener.onStatusMessageUpdate(AppApplication.getContext().getString(R.string.retry));
                                    // Passing this re-queues the task with the same anonymous
                                    // listener, so the retried download keeps reporting to
                                    // mProgressListener.
                                    task.enqueue(this);
                                }else {
                                    sendErrorMessage();
                                }
                            }else {
                                sendErrorMessage();
                            }
                        }else {
                            sendErrorMessage();
                        }
                    }
                }
            }
        });
    }

    public UpdateConnection updateApp(String url){
        this.url = url;
        pkgFileName += "update.apk";
        Log.e("UpdateConnection", "Install Path:" + pkgFileName);
        return this;
    }

    /**
     * Overwrites both fields, so calling it after updateApp discards the app file name.
     */
    public UpdateConnection updateDatabase(String url){
        this.url = url;
        pkgFileName = localDBFileName;
        return this;
    }

    /**
     * All three methods are called from the download callbacks; onComplete only after a COMPLETED
     * end cause.
     */
    public interface ProgressListener{
        void onProgressChange(int progress);
        void onStatusMessageUpdate(String msg);
        void onComplete();
    }
}
