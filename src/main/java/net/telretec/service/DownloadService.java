/*
 * Runs app, data-zip and book downloads through OkDownload as an Android started service, and
 * mirrors each task's state into the DBHelper tables, EventBus events and a progress notification
 * for each task. Callers use the static intent helpers, and onStartCommand turns them into
 * newDownload or a dispatcher cancel. Each queued task gets its own DownloadServiceListener, whose
 * callbacks lead to handlePending, handleProgress, handlePause, handleError or handleComplete,
 * depending on the fileType the listener was built with. An apk with a data link is fetched as two
 * independent tasks, and completion moves the item to the downloaded table only once both halves
 * are done; after that the zip may be unpacked and the apk installed. Constant.DOWNLOADING_COUNT
 * is shared state: newDownload raises it and a fully finished item lowers it.
 */
package net.telretec.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;
import com.tencent.stat.StatService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.Nullable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.telretec.AppApplication;
import net.telretec.MainActivity;
import net.telretec.R;
import net.telretec.database.DBHelper;
import net.telretec.event.DownloadCountEvent;
import net.telretec.event.InstallMessage;
import net.telretec.event.ProgressEvent;
import net.telretec.model.BaseItem;
import net.telretec.model.DownloadItem;
import net.telretec.util.Constant;
import net.telretec.util.FileUtil;
import net.telretec.util.UnZipUtil;
import net.telretec.util.preference.SharedUtil;

import org.greenrobot.eventbus.EventBus;

public class DownloadService extends Service {

    /**
     * Action strings that onStartCommand switches on; the static intent helpers below set exactly
     * one of them on each intent.
     */
    public static final String ACTION_DOWNLOAD = "net.telretec.action_download";
    public static final String ACTION_PAUSE = "net.telretec.action_pause";
    public static final String ACTION_RESUME = "net.telretec.action_resume";
    public static final String ACTION_REMOVE = "net.telretec.action_remove";
    /**
     * EXTRA_APP_INFO carries a Serializable DownloadItem, and EXTRA_TAG_DOWNLOAD_ID carries an
     * OkDownload task id as an int.
     */
    public static final String EXTRA_APP_INFO = "extra_app_info";
    public static final String EXTRA_TAG_DOWNLOAD_ID = "extra_download_id";
    /**
     * Status codes written to the database and sent in ProgressEvent. getStatus maps OkDownload's
     * status onto them, with active states positive and stopped states negative.
     */
    public static final int STATUS_WAITING = 1;

    public static final int STATUS_PROGRESS = 3;
    public static final int STATUS_PAUSED = -2;
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_COMPLETE = -3;
    /**
     * Created lazily in onStartCommand. Every handler reached from a listener uses it, so tasks
     * must be queued through this service's onStartCommand.
     */
    private DBHelper dbHelper;

    /**
     * Holds the Rx subscriptions made by handleComplete, handlePause and installApps.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    // type 1 names the data zip, any other value the apk; a non-empty extension names a book file
    public static String formatFileName(DownloadItem mDownloadItem, int type, @Nullable String extension) {
        String fileName;
        // For example, name "My App: Pro" with version "1.2", type 0 and no extension gives
        // "My_App__Pro_1.2.apk", and type 1 gives "My_App__Pro_data.zip". With extension "pdf",
        // only slashes are replaced, so "A/B" becomes "A_B.pdf" and any spaces stay.
        if (TextUtils.isEmpty(extension)) {
            String apkName = String.format("%s%s%s%s", mDownloadItem.itemInfo.name, "_", mDownloadItem.apkVersion, ".apk");
            fileName = (type == 1 ? String.format("%s%s", mDownloadItem.itemInfo.name, "_data.zip") : apkName)
                    .replace(":", "_").replace(" ", "_").replace("/", "_");
        } else {
            fileName = String.format("%s%s%s", mDownloadItem.itemInfo.name, ".", extension)
                    .replace("/", "_");
        }
        return fileName;
    }

    /**
     * newDownload uses this name when it builds the tasks, and getDownloadPath uses the same
     * function later, so the file a task writes and the path rebuilt afterwards stay the same.
     */
    public static String getDownloadFileName(DownloadItem mDownloadItem, int type, @Nullable String extension) {
        return formatFileName(mDownloadItem, type, extension);
    }

    /**
     * Full path under Constant.DOWNLOAD_DIR. handleComplete and installApps rely on it matching
     * the file the task wrote, since both come from formatFileName.
     */
    public static String getDownloadPath(DownloadItem mDownloadItem, int type, @Nullable String extension) {
        return Constant.DOWNLOAD_DIR + "/" + formatFileName(mDownloadItem, type, extension);
    }

    /**
     * One listener per queued task; as an inner class it reaches the service's dbHelper and handle
     * methods. fileType is "zip" for an app's data task and the item's own file type otherwise,
     * and it decides which database columns each handler touches.
     */
    public class DownloadServiceListener extends DownloadListener2 {
        private String fileType;
        private DownloadItem mDownloadItem;
        /**
         * Per-task speed estimate, fed by the byte increments of fetchProgress and read back as
         * text for the progress event.
         */
        private SpeedCalculator speedCalculator = new SpeedCalculator();
        /**
         * Each listener owns its own notification builder, and notifications are keyed by task id,
         * so parallel tasks do not overwrite each other.
         */
        private DownloadNotification mDownloadNotification;

        public DownloadServiceListener(DownloadItem mDownloadItem, String fileType) {
            this.mDownloadItem = mDownloadItem;
            this.fileType = fileType;
            mDownloadNotification = new DownloadNotification();
        }

        @Override
        public void taskStart(@NonNull DownloadTask task) {
            Log.e("DownloadService", "task start: " + task.getFilename() +"***"+ task.getUrl());
            // Writes or refreshes the waiting row and posts a waiting event before any bytes
            // arrive, then shows a 0% notification.
            handlePending(fileType, mDownloadItem, task);
            mDownloadNotification.post(task.getFilename(), "Connecting", 0, task.getId());
        }

        @Override
        public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
            super.connectStart(task, blockIndex, requestHeaderFields);
        }

        @Override
        public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            super.connectEnd(task, blockIndex, responseCode, responseHeaderFields);
        }

        @Override
        public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {
            super.fetchStart(task, blockIndex, contentLength);
        }

        @Override
        public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {
            super.fetchEnd(task, blockIndex, contentLength);
        }

        @Override
        public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {
            super.fetchProgress(task, blockIndex, increaseBytes);
            // Progress is reported only while OkDownload still lists the task as running, so
            // callbacks for a task that is no longer running are ignored.
            if (StatusUtil.getStatus(task) == StatusUtil.Status.RUNNING) {
                speedCalculator.downloading(increaseBytes);

                handleProgress(fileType, mDownloadItem, task, speedCalculator.speed());

                // The offset times 100 is computed as a long, then divided as a float by the total
                // length and truncated; for example, 512000 of 2048000 bytes gives 25.
                mDownloadNotification.post(task.getFilename(), "Downloading", (int) ((float) (task.getInfo().getTotalOffset() * 100L) / task.getInfo().getTotalLength()), task.getId());
            }
        }

        @Override
        public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {
            // A resume that failed restarts from zero, so the row and UI are reset to waiting just
            // as on a fresh start.
            super.downloadFromBeginning(task, info, cause);
            Log.e("DownloadService", "download from Beginning: " + task.getFilename());
            handlePending(fileType, mDownloadItem, task);
            mDownloadNotification.post(task.getFilename(), "Connecting", 0, task.getId());
        }

        @Override
        public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {
            super.downloadFromBreakpoint(task, info);
            Log.e("DownloadService", "download from break point");
            handlePending(fileType, mDownloadItem, task);
            // Resuming from a breakpoint shows the stored percentage instead of 0; for example,
            // 1000000 of 4000000 bytes posts 25.
            mDownloadNotification.post(task.getFilename(), "Connecting", (int) ((float) (info.getTotalOffset() * 100L) / info.getTotalLength()), task.getId());
        }

        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @android.support.annotation.Nullable Exception realCause) {
            // A message mentioning a timeout enqueues the same task again with this listener. The
            // end cause is still dispatched below, and the notification is still removed.
            if(realCause != null && !TextUtils.isEmpty(realCause.getMessage())){
                Log.e("DownloadService", "task end cause: " + task.getFilename()+"***"+realCause.getMessage());
                if(realCause.getMessage().contains("timeout") || realCause.getMessage().contains("Read timed out")){
                    task.enqueue(this);
                }
            }

            // CANCELED comes from pause and remove, which both cancel through the dispatcher. End
            // causes not listed here only clear the notification.
            switch (cause) {
                case CANCELED:
                    handlePause(fileType, mDownloadItem, task);
                    break;
                case ERROR:
                    handleError(fileType, mDownloadItem, task, realCause);
                    break;
                case COMPLETED:
                    handleComplete(fileType, mDownloadItem, task);
                    break;
                case PRE_ALLOCATE_FAILED:
                    handleError(fileType, mDownloadItem, task, realCause);
                    break;
            }
            // Cancels the notification whose id is this task's id.
            mDownloadNotification.remove(task.getId());
        }
    }

    private void handleComplete(final String fileType, DownloadItem mDownloadItem, DownloadTask task){
        // The item is marked complete in memory at once, while the database work below runs on the
        // io scheduler.
        mDownloadItem.status = STATUS_COMPLETE;
        // Byte counts are read here, on the callback thread, so the lambdas below capture fixed
        // values.
        final long soFarBytes = task.getInfo().getTotalOffset();
        final long totalBytes = task.getInfo().getTotalLength();

        // 1 = data zip, 2 = apk, 3 = book
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                switch (fileType){
                    case "apk":
                        dbHelper.updateApkProgress(mDownloadItem.itemInfo.itemId, 100, STATUS_COMPLETE, FileUtil.getDownloadPerSize(soFarBytes, totalBytes), (int)(totalBytes/1000f));
                        e.onNext(2);
                        break;
                    case "zip":
                        dbHelper.updateDataProgress(mDownloadItem.itemInfo.itemId, 100, STATUS_COMPLETE, FileUtil.getDownloadPerSize(soFarBytes, totalBytes), (int)(totalBytes/1000f));
                        e.onNext(1);
                        break;
                    case "cbr":
                    case "cbz":
                    case "pdf":
                    case "epub":
                    case "mp3":
                    case "m4b":
                        e.onNext(3);
                        break;
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<Integer, Boolean>() {
                    @Override
                    public Boolean apply(Integer integer) throws Exception {
                        // Decides whether the whole item is done. The zip counts as done when the
                        // downloading row's main status is already complete. The apk counts when
                        // the data status is complete or the row has no data URL. A book always
                        // counts.
                        switch (integer) {
                            case 1:
                                BaseItem dataItem = dbHelper.findDownloadingByAppId(mDownloadItem.itemInfo.itemId);
                                if(dataItem.getStatus() == STATUS_COMPLETE){
                                    return true;
                                }
                                break;
                            case 2:
                                dataItem = dbHelper.findDownloadingByAppId(mDownloadItem.itemInfo.itemId);
                                if(dataItem.getDataStatus() == STATUS_COMPLETE || TextUtils.isEmpty(dataItem.getDataUrl())){
                                    return true;
                                }
                                break;
                            case 3:
                                return true;
                        }
                        return false;
                    }
                }).observeOn(Schedulers.io())
                .map(new Function<Boolean, Integer>() {
                    @Override
                    public Integer apply(Boolean aBoolean) throws Exception {
                        // When the item is done, it is copied into the downloaded table and its
                        // downloading row is deleted. The result is 1 for apps, 2 for books, and 0
                        // when the other half is still running.
                        if (aBoolean) {
                            BaseItem baseItem = new BaseItem();
                            baseItem.setName(mDownloadItem.itemInfo.name);
                            baseItem.setFileId(mDownloadItem.itemInfo.itemId);
                            baseItem.setIconUrl(mDownloadItem.itemInfo.icon);
                            baseItem.setSeller(mDownloadItem.itemInfo.seller);
                            baseItem.setFileType(fileType);
                            baseItem.setVersion(mDownloadItem.apkVersion);

                            if (fileType.equals("apk") || fileType.equals("zip")) {
                                // The apk and data paths are rebuilt with formatFileName types 0
                                // and 1, whichever of the two tasks finished last.
                                baseItem.setFileLocalPath(getDownloadPath(mDownloadItem, 0, null));
                                baseItem.setUrl(mDownloadItem.link);
                                Log.e(DownloadService.class.getName(), "Insert apk path: "+ baseItem.getFileLocalPath() );
                                if (!TextUtils.isEmpty(mDownloadItem.dataLink)) {
                                    baseItem.setDataPath(mDownloadItem.getDataFilePath());
                                    baseItem.setDataUrl(mDownloadItem.dataLink);
                                    baseItem.setDataLocalPath(DownloadService.getDownloadPath(mDownloadItem, 1, null));
                                    Log.e(DownloadService.class.getName(), "Insert data path: " + baseItem.getDataLocalPath());
                                }
                                dbHelper.insertDownloaded(baseItem, fileType);
                                dbHelper.deleteDownloading(mDownloadItem.itemInfo.itemId);
                                return 1;
                            } else {
                                // The book path uses the item's own extension, which matches the
                                // file name given in newDownload.
                                baseItem.setFileLocalPath(getDownloadPath(mDownloadItem, 0, mDownloadItem.fileType));
                                dbHelper.insertBookDownloaded(baseItem);
                                dbHelper.deleteDownloading(mDownloadItem.itemInfo.itemId);
                                return 2;
                            }
                        }
                        return 0;
                    }
                }).observeOn(Schedulers.io())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer isComplete) throws Exception {
                        // For a finished item, the shared counter is lowered but never below zero,
                        // and the new value is posted sticky so subscribers that arrive later also
                        // see it.
                        if (isComplete != 0) {
                            if (Constant.DOWNLOADING_COUNT > 0) {
                                Constant.DOWNLOADING_COUNT--;
                            }

                            EventBus.getDefault().postSticky(new DownloadCountEvent(Constant.DOWNLOADING_COUNT));

                            // Auto-install defaults to on. It is passed the data zip path even for
                            // an apk without a data link; installApps unpacks only when the item
                            // has a data file path.
                            if ((fileType.equals("apk") || fileType.equals("zip")) && SharedUtil.getBoolean(getApplicationContext(), "KEY_AUTO_INSTALL", true)) {
                                installApps(mDownloadItem, getDownloadPath(mDownloadItem, 1, null));
                            }

                        } else {
                            // For a half-finished app, the row of the half that just completed is
                            // written again as 100 percent complete, with the full size and -1
                            // passed as the last argument.
                            if(fileType.equals("zip")){
                                dbHelper.updateDataProgress(mDownloadItem.itemInfo.itemId, 100, STATUS_COMPLETE, FileUtil.getDownloadPerSize(totalBytes, totalBytes), -1);
                            }else{
                                dbHelper.updateApkProgress(mDownloadItem.itemInfo.itemId, 100, STATUS_COMPLETE, FileUtil.getDownloadPerSize(totalBytes, totalBytes), -1);
                            }
                        }
                        // Posted sticky, so a screen that subscribes later still receives the
                        // final 100 percent state for this item and file type.
                        EventBus.getDefault().postSticky(new ProgressEvent(100, FileUtil.getDownloadPerSize(soFarBytes, totalBytes), mDownloadItem.downloadId, STATUS_COMPLETE, mDownloadItem.itemInfo.itemId, fileType));
                    }
                });

        // Sends an extra analytics event only for items whose ad type is exactly "9apps". It runs
        // right away, on the callback thread, not after the database work.
        if(mDownloadItem.getAdType()!= null && mDownloadItem.getAdType().equals("9apps")){
            sendTencent9AppsDownloadCompleteEvent(mDownloadItem.itemInfo.itemId);
        }
        mCompositeDisposable.add(disposable);

    }

    /**
     * Posts a sticky error event with progress 0 and size "NA", keyed by task id, and then logs
     * the failure to Firebase and Tencent. Unlike pause, it writes nothing to the database.
     */
    private void handleError(String fileType, DownloadItem mDownloadItem, DownloadTask task, Throwable realCause){
        mDownloadItem.status = STATUS_ERROR;
        EventBus.getDefault().postSticky(new ProgressEvent(0, "NA", task.getId(), STATUS_ERROR, mDownloadItem.itemInfo.itemId, fileType));

        // In debug mode, the exception message is shown as a long toast.
        if(SharedUtil.getBoolean(getApplicationContext(), "SETTING_KEY_DEBUG_MODEL", false)){
            Toast.makeText(getApplicationContext(), "Error message :"+ realCause.getMessage(), Toast.LENGTH_LONG).show();
        }

        if(realCause != null && !TextUtils.isEmpty(realCause.getMessage())){
            if(realCause.getMessage().contains("timeout")){

            }else if(realCause.getMessage().contains("Read timed out")){

            }
        }

        // Reports the failure once to each analytics service, keyed by the item id.
        sendFirebaseFailedDownloadEvent(mDownloadItem.itemInfo.itemId, mDownloadItem.fileType);

        sendTencentFailedDownload(mDownloadItem.itemInfo.itemId, fileType);
    }

    private void handlePause(String fileType, DownloadItem mDownloadItem, DownloadTask task){
        // With no breakpoint info, the counts default to 0 of 1 byte, which gives 0% instead of a
        // division by zero.
        final long soFarBytes = task.getInfo() != null ? task.getInfo().getTotalOffset() : 0;
        final long totalBytes = task.getInfo() != null ? task.getInfo().getTotalLength() : 1;
        // For example, 3000000 of 12000000 bytes gives 25; the same truncated percentage goes to
        // the database below.
        mDownloadItem.progress = (int) ((float) soFarBytes / totalBytes * 100);

        // database
        Disposable disposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                if(fileType.equals("zip")){
                    dbHelper.updateDataProgress(mDownloadItem.itemInfo.itemId, (int) ((float) soFarBytes / totalBytes * 100), STATUS_PAUSED, FileUtil.getDownloadPerSize(soFarBytes, totalBytes), -1);

                }else{
                    dbHelper.updateApkProgress(mDownloadItem.itemInfo.itemId, (int) ((float) soFarBytes / totalBytes * 100), STATUS_PAUSED, FileUtil.getDownloadPerSize(soFarBytes, totalBytes), -1);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                    }
                });
        mCompositeDisposable.add(disposable);

        // UI
        EventBus.getDefault().post(new ProgressEvent(mDownloadItem.progress, FileUtil.getDownloadPerSize(soFarBytes, totalBytes), task.getId(), STATUS_PAUSED, mDownloadItem.itemInfo.itemId, fileType));
    }

    private void handlePending(String fileType, DownloadItem mDownloadItem, DownloadTask task) {
        // Called on task start and on both restart paths, and it works synchronously on the
        // listener's callback thread.
        long soFarBytes = 0;
        // totalBytes defaults to 1 so that, without task info, the percentage below is 0 rather
        // than a division by zero.
        long totalBytes = 1;
        if (task.getInfo() != null) {
            soFarBytes = task.getInfo().getTotalOffset();
            totalBytes = task.getInfo().getTotalLength();
        }

        // database
        dbHelper.deleteDownloaded(mDownloadItem.itemInfo.itemId);

        // Apk and book tasks fill the main columns, while the data zip fills the data columns of
        // the same row, keyed by item id.
        if (!fileType.equals("zip")) {
            BaseItem baseItem = new BaseItem();
            baseItem.setName(mDownloadItem.itemInfo.name);
            baseItem.setFileDownloadId(task.getId());
            baseItem.setUrl(task.getUrl());
            baseItem.setSeller(mDownloadItem.itemInfo.seller);
            baseItem.setFileId(mDownloadItem.itemInfo.itemId);
            baseItem.setIconUrl(mDownloadItem.itemInfo.icon);
            baseItem.setApkSofarByte(FileUtil.getDownloadPerSize(soFarBytes, totalBytes));
            baseItem.setFileType(mDownloadItem.fileType);
            baseItem.setFileLocalPath(task.getParentFile().getPath() + "/" + task.getFilename());
            baseItem.setStatus(STATUS_WAITING);
            // Holds totalBytes divided by 1000 and truncated, which is stored as the total size;
            // for example, 2048000 bytes gives 2048.
            int progress = (int)(totalBytes / 1000f);
            baseItem.setApkTotalMb(progress);
            baseItem.setVersion(mDownloadItem.apkVersion);
            // Only the main task stores its id on the item, so downloadId refers to the apk or
            // book task and never to the data zip.
            mDownloadItem.downloadId = task.getId();
            // An empty URL from the lookup means there is no downloading row yet, so one is
            // inserted. Otherwise the existing row is set back to waiting, with -1 passed as
            // progress and the size refreshed.
            if (TextUtils.isEmpty(dbHelper.findDownloadingByAppId(mDownloadItem.itemInfo.itemId).getUrl())) {
                dbHelper.insertDownloading(baseItem);
            } else {
                dbHelper.updateApkProgress(mDownloadItem.itemInfo.itemId, -1, STATUS_WAITING, FileUtil.getDownloadPerSize(soFarBytes, totalBytes), progress);
            }

        } else {
            BaseItem baseItem = new BaseItem();
            baseItem.setDataUrl(task.getUrl());
            baseItem.setName(mDownloadItem.itemInfo.name);
            baseItem.setSeller(mDownloadItem.itemInfo.seller);
            baseItem.setIconUrl(mDownloadItem.itemInfo.icon);
            baseItem.setFileId(mDownloadItem.itemInfo.itemId);
            baseItem.setDataPath(mDownloadItem.dataFilePath);
            baseItem.setDataSofarByte(FileUtil.getDownloadPerSize(soFarBytes, totalBytes));
            baseItem.setFileType(fileType);
            baseItem.setDataDownloadId(task.getId());
            baseItem.setDataLocalPath(task.getParentFile().getPath() + "/" + task.getFilename());
            baseItem.setDataStatus(STATUS_WAITING);
            int progress = (int)(totalBytes / 1000f);
            baseItem.setDataTotalMb(progress);

            // The same insert-or-update choice as above, but tested on the data URL so the data
            // columns are added to the item's row.
            if (TextUtils.isEmpty(dbHelper.findDownloadingByAppId(mDownloadItem.itemInfo.itemId).getDataUrl())) {
                dbHelper.insertDownloadingDataInfo(baseItem);
            } else {
                dbHelper.updateDataProgress(mDownloadItem.itemInfo.itemId, -1, STATUS_WAITING, FileUtil.getDownloadPerSize(soFarBytes, totalBytes), progress);
            }
        }

        // UI
        EventBus.getDefault().post(new ProgressEvent((int) ((float) soFarBytes / totalBytes * 100),
                FileUtil.getDownloadPerSize(soFarBytes, totalBytes),
                task.getId(),
                STATUS_WAITING,
                mDownloadItem.itemInfo.itemId,
                fileType));
    }

    private void handleProgress(String fileType, DownloadItem mDownloadItem, DownloadTask task, String speed){
        // Runs on every fetchProgress callback while the task is running; newDownload limits these
        // to one per 500 ms per task, and each one writes to the database.
        long soFarBytes = 0;
        long totalBytes = 1;
        if (task.getInfo() != null) {
            soFarBytes = task.getInfo().getTotalOffset();
            totalBytes = task.getInfo().getTotalLength();
        }
        mDownloadItem.status = STATUS_PROGRESS;
        mDownloadItem.totalByte = (int) totalBytes;
        // Truncated percentage, also written to the database below; for example, 750000 of 1000000
        // bytes gives 75.
        mDownloadItem.progress = (int) ((float) soFarBytes / totalBytes * 100);

        if(!fileType.equals("zip")){
            dbHelper.updateApkProgress(mDownloadItem.itemInfo.itemId, mDownloadItem.progress, STATUS_PROGRESS, FileUtil.getDownloadPerSize(soFarBytes, totalBytes), (int) (totalBytes / 1000f));
        }else{
            dbHelper.updateDataProgress(mDownloadItem.itemInfo.itemId, mDownloadItem.progress, STATUS_PROGRESS, FileUtil.getDownloadPerSize(soFarBytes, totalBytes), (int) (totalBytes / 1000f));
        }

        // The event text joins the size string from FileUtil and the speed from SpeedCalculator,
        // separated by a comma.
        EventBus.getDefault().post(new ProgressEvent(mDownloadItem.progress, String.format("%s, %s", FileUtil.getDownloadPerSize(soFarBytes, totalBytes), speed), task.getId(), STATUS_PROGRESS, mDownloadItem.itemInfo.itemId, fileType));
    }

    private void handleStart(String fileType, DownloadItem mDownloadItem, DownloadTask task){
        // Same database write and event as handleProgress but without speed text, and it also
        // stores the size string on the item. It expects the task's breakpoint info to be present.
        long soFarBytes = task.getInfo().getTotalOffset();
        long totalBytes = task.getInfo().getTotalLength();
        mDownloadItem.status = STATUS_PROGRESS;
        mDownloadItem.downloadPerSize = FileUtil.getDownloadPerSize(soFarBytes, totalBytes);
        mDownloadItem.totalByte = (int) totalBytes;
        mDownloadItem.progress = (int) ((float) soFarBytes / totalBytes * 100);

        if(!fileType.equals("zip")){
            dbHelper.updateApkProgress(mDownloadItem.itemInfo.itemId, mDownloadItem.progress, STATUS_PROGRESS, FileUtil.getDownloadPerSize(soFarBytes, totalBytes), (int) (totalBytes / 1000f));
        }else{
            dbHelper.updateDataProgress(mDownloadItem.itemInfo.itemId, mDownloadItem.progress, STATUS_PROGRESS, FileUtil.getDownloadPerSize(soFarBytes, totalBytes), (int) (totalBytes / 1000f));
        }

        EventBus.getDefault().post(new ProgressEvent(mDownloadItem.progress, FileUtil.getDownloadPerSize(soFarBytes, totalBytes), task.getId(), STATUS_PROGRESS, mDownloadItem.itemInfo.itemId, fileType));
    }

    private void installApps(DownloadItem downloadItem, String zipPath) {
        // Unpacks the data zip when the item names a data file path, then installs the apk; each
        // true emission leads to one install attempt.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> e) throws Exception {
                // An empty data file path skips unpacking and goes straight to installing.
                if (!TextUtils.isEmpty(downloadItem.dataFilePath)) {
                    try {

                        new UnZipUtil(zipPath,
                                downloadItem.dataFilePath,
                                new UnZipUtil.ZipListener() {
                                    @Override
                                    public void zipFail() {
                                        // A failed unzip completes the stream without emitting, so
                                        // no install is attempted.
                                        e.onComplete();
                                    }

                                    @Override
                                    public void zipStart() {

                                    }

                                    @Override
                                    public void zipProgress(int progress) {
                                        // Unzip progress is forwarded to the UI as InstallMessage
                                        // events, and reaching 100 starts the install.
                                        EventBus.getDefault().post(new InstallMessage(progress));
                                        if (progress == 100) {
                                            e.onNext(true);
                                        }
                                    }

                                    @Override
                                    public void zipSuccess() {
                                        e.onNext(true);
                                    }
                                }).start();
                    } catch (Exception ex) {
                    }
                } else {
                    e.onNext(true);
                }
            }
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered with the service's composite like the other Rx subscriptions
                        // here.
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Boolean b) {

                        try {
                            String downloadPath = getDownloadPath(downloadItem, 0, null);
                            File mFile = new File(downloadPath);
                            // Installs only when the apk file exists at the path formatFileName
                            // gives; otherwise a toast shows the missing path.
                            if (mFile.exists()) {
                                sendFirebaseInstalledEvent(downloadItem.itemInfo.itemId);
                                sendTencentInstallEvent(downloadItem.itemInfo.itemId);
                                // Silent install defaults to off, so the system installer is used.
                                // When it is on, a root install is tried first, and a false result
                                // falls back to the system installer.
                                if(!SharedUtil.getBoolean(getApplicationContext(), "KEY_AUTO_INSTALL_SILENT", false)) {
                                    FileUtil.installApp(getApplicationContext(), mFile);
                                }else{
                                    FileUtil.installOnRootPhone(downloadPath).subscribe(new Observer<Boolean>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Boolean aBoolean) {
                                            if(aBoolean == false){
                                                FileUtil.installApp(getApplicationContext(), mFile);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                                }
                            } else {
                                Toast.makeText(DownloadService.this.getApplicationContext(), getString(R.string.cant_find_file_error) + downloadPath, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Ongoing progress notification used by one listener. post and remove both use the task id as
     * the notification id, so concurrent tasks get separate entries.
     */
    public class DownloadNotification {
        private NotificationManager manager;
        private NotificationCompat.Builder builder;
        private final String channelId = "net.telretec.download.channel.001";
        private final String channelName = "net.telretec.download.channel";
        private PendingIntent pendingIntent;

        public DownloadNotification() {
            init();
        }

        private void init() {
            manager = (NotificationManager) AppApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Android O and later require a channel. This one is created without sound or
            // vibration, so frequent progress updates stay quiet.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setSound(null, null);
                channel.setVibrationPattern(null);
                channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
            }
            Intent[] intents = new Intent[2];
            intents[0] = Intent.makeMainActivity(new ComponentName(AppApplication.getContext(), MainActivity.class));
            intents[1] = new Intent(AppApplication.getContext(), DownloadService.class);
            // Tapping the notification opens MainActivity. Every listener uses request code 0 with
            // FLAG_UPDATE_CURRENT, so they share one PendingIntent.
            pendingIntent = PendingIntent.getActivity(AppApplication.getContext(), 0, intents[0], PendingIntent.FLAG_UPDATE_CURRENT);

            builder = new NotificationCompat.Builder(AppApplication.getContext(), channelId);
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
            builder.setOngoing(true);
            builder.setSound(null);
            builder.setVibrate(null);
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            builder.setSmallIcon(R.drawable.logo_notification);
            builder.setContentIntent(pendingIntent);
        }

        public void post(String title, String ticker, int progress, int downloadId) {
            builder.setTicker(ticker);
            builder.setOngoing(true);
            builder.setAutoCancel(true);
            String localTitle = title;
            // Titles longer than 40 characters become their first 38 characters plus "...", so a
            // 50-character file name shows as 41 characters.
            if (!TextUtils.isEmpty(localTitle) && localTitle.length() > 40) {
                localTitle = String.format("%s%s", localTitle.substring(0, 38), "...");
            }

            // For progress 25 the text reads "name: 25%", and the bar is determinate with a
            // maximum of 100.
            builder.setContentText(String.format("%s: %s%s", localTitle, String.valueOf(progress), "%"));
            builder.setProgress(100, progress, false);

            manager.notify(downloadId, builder.build());
        }

        public void remove(int downloadId) {
            manager.cancel(downloadId);
        }
    }

    /**
     * Entry point for fresh downloads, which pass false so a file that is already complete is
     * downloaded again instead of being skipped.
     */
    private void newDownload(DownloadItem mDownloadItem) {
        newDownload(mDownloadItem, false);
    }

    /**
     * Builds and enqueues OkDownload tasks for the item, and does nothing when the item, its link
     * or its file type is missing. autoCallbackToStartedTask is true only for resume, where a
     * completed file reports completion instead of downloading again.
     */
    private void newDownload(DownloadItem mDownloadItem, boolean autoCallbackToStartedTask) {
        if (mDownloadItem == null || TextUtils.isEmpty(mDownloadItem.link)) return;
        String link = mDownloadItem.link;
        if (TextUtils.isEmpty(mDownloadItem.fileType)) return;
        DownloadTask.Builder builder = null;
        switch (mDownloadItem.fileType) {
            case "cbr":
            case "cbz":
            case "epub":
            case "m4b":
            case "mp3":
            case "pdf":
                // Book and audio types are saved in Constant.DOWNLOAD_DIR as the item name plus
                // its extension.
                builder = new DownloadTask.Builder(link,
                        Constant.DOWNLOAD_DIR,
                        getDownloadFileName(mDownloadItem, 0, mDownloadItem.fileType))
                        .setMinIntervalMillisCallbackProcess(500).setPassIfAlreadyCompleted(autoCallbackToStartedTask);
                break;
            case "apk":
                builder = new DownloadTask.Builder(link,
                        Constant.DOWNLOAD_DIR,
                        getDownloadFileName(mDownloadItem, 0, null))
                        .setMinIntervalMillisCallbackProcess(500).setPassIfAlreadyCompleted(autoCallbackToStartedTask);

                // An app with a data link also queues the data zip as its own task with a "zip"
                // listener. It is enqueued before the apk task, and the two run independently.
                if (!TextUtils.isEmpty(mDownloadItem.dataLink)) {
                    DownloadTask.Builder dataBuilder = new DownloadTask.Builder(mDownloadItem.dataLink,
                            Constant.DOWNLOAD_DIR,
                            getDownloadFileName(mDownloadItem, 1, null))
                            .setMinIntervalMillisCallbackProcess(500).setPassIfAlreadyCompleted(autoCallbackToStartedTask);
                    dataBuilder.addHeader("User-Agent", Constant.userAgent);
                    dataBuilder.build().enqueue(new DownloadServiceListener(mDownloadItem, "zip"));
                }
                break;
        }

        if(builder != null){
            // Both tasks send Constant.userAgent and use 500 ms as the minimum gap between
            // progress callbacks.
            builder.addHeader("User-Agent", Constant.userAgent);
            builder.build().enqueue(new DownloadServiceListener(mDownloadItem, mDownloadItem.fileType));
        }

        // The counter rises once per call that gets past the early returns, even when two tasks
        // were queued.
        Constant.DOWNLOADING_COUNT++;
        EventBus.getDefault().postSticky(new DownloadCountEvent(Constant.DOWNLOADING_COUNT));
    }

    private void pause(int downloadId) {
        // Cancelling through the dispatcher ends the task with CANCELED, which its listener turns
        // into handlePause.
        OkDownload.with().downloadDispatcher().cancel(downloadId);
    }

    public static void intentDownload(Context from, DownloadItem mDownloadItem) {
        // Starts the service with ACTION_DOWNLOAD, and the item travels as a Serializable extra.
        Intent mIntent = new Intent(from, DownloadService.class);
        mIntent.setAction(ACTION_DOWNLOAD);
        mIntent.putExtra(EXTRA_APP_INFO, mDownloadItem);
        from.startService(mIntent);
    }

    public static void intentPause(Context from, int downloadId) {
        // Pause needs only the task id. The service cancels that id, and the listener's taskEnd
        // then records the pause.
        Intent mIntent = new Intent(from, DownloadService.class);
        mIntent.setAction(ACTION_PAUSE);
        mIntent.putExtra(EXTRA_TAG_DOWNLOAD_ID, downloadId);
        from.startService(mIntent);

    }

    public static void intentResume(Context from, DownloadItem mDownloadItem) {
        // Resume sends the whole item, since onStartCommand rebuilds the tasks from it with
        // completed files passed through.
        Intent mResumeIntent = new Intent(from, DownloadService.class);
        mResumeIntent.setAction(ACTION_RESUME);
        mResumeIntent.putExtra(EXTRA_APP_INFO, mDownloadItem);
        from.startService(mResumeIntent);

    }

    public static void intentRemove(Context from, int downloadId) {
        // Remove also needs only the task id and is handled the same way as pause.
        Intent mIntent = new Intent(from, DownloadService.class);
        mIntent.setAction(ACTION_REMOVE);
        mIntent.putExtra(EXTRA_TAG_DOWNLOAD_ID, downloadId);
        from.startService(mIntent);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // dbHelper is created on the first command, before any task queued here can call back into
        // the handlers.
        if(dbHelper == null){
            dbHelper = new DBHelper(getApplicationContext());
        }
        if (intent != null) {
            String action = intent.getAction();
            DownloadItem downloadItem = (DownloadItem) intent.getSerializableExtra(EXTRA_APP_INFO);
            // -100 is the id used when the intent has no id extra.
            int downloadId = intent.getIntExtra(EXTRA_TAG_DOWNLOAD_ID, -100);
            switch (action) {
                case ACTION_DOWNLOAD:
                    newDownload(downloadItem);
                    break;
                case ACTION_PAUSE:
                    pause(downloadId);
                    break;
                // Remove cancels exactly like pause; no file or database row is deleted here.
                case ACTION_REMOVE:
                    pause(downloadId);
                    break;
                case ACTION_RESUME:
                    newDownload(downloadItem, true);
                    break;
            }
        }
        // Returns the base Service result for the restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Maps OkDownload's status for a file in Constant.DOWNLOAD_DIR onto this service's codes:
     * pending to waiting, idle to paused, completed to complete, running to progress and unknown
     * to error. Any other status counts as paused.
     */
    public static int getStatus(String link, String downloadFileName){
        Log.e("Downloadservice", "" +link+" , "+ Constant.DOWNLOAD_DIR+" , "+downloadFileName);
        switch (StatusUtil.getStatus(link, Constant.DOWNLOAD_DIR, downloadFileName)) {
            case PENDING:
                return STATUS_WAITING;
            case IDLE:
                return STATUS_PAUSED;
            case COMPLETED:
                return STATUS_COMPLETE;
            case RUNNING:
                return STATUS_PROGRESS;
            case UNKNOWN:
                return STATUS_ERROR;
            default:
                // The default branch queries the status a second time, only to log it.
                Log.e("Downloadservice", "status "+ StatusUtil.getStatus(link, Constant.DOWNLOAD_DIR, downloadFileName));
                return STATUS_PAUSED;
        }
    }

    /**
     * Status of a torrent link's download in the download directory; the file name comes from the server.
     */
    public static int getTorrentStatus(String url) {
        // Passes a null file name through the two-argument overload, so the lookup uses
        // Constant.DOWNLOAD_DIR.
        return getStatus(url, null);
    }

    /**
     * Same mapping, but with a directory chosen by the caller and no logging in the default
     * branch.
     */
    public static int getStatus(String link, String path, String downloadFileName){
        Log.e("Downloadservice", "" +link+" , "+ path+" , "+downloadFileName);
        switch (StatusUtil.getStatus(link, path, downloadFileName)) {
            case PENDING:
                return STATUS_WAITING;
            case IDLE:
                return STATUS_PAUSED;
            case COMPLETED:
                return STATUS_COMPLETE;
            case RUNNING:
                return STATUS_PROGRESS;
            case UNKNOWN:
                return STATUS_ERROR;
            default:
                return STATUS_PAUSED;
        }
    }

    private void sendFirebaseInstalledEvent(String appId){
        // Logs the Firebase install event keyed by the app id.
        Bundle mBundle = new Bundle();
        mBundle.putString("APP_ID", appId);
        AppApplication.getFirebaseAnalytics().logEvent("ACM_Install_App", mBundle);
    }

    private void sendFirebaseFailedDownloadEvent(String appId, String fileType){
        // Tags data-zip ids with "|(data)" and logs apps under APP_ID; every other file type is
        // logged under BOOK_ID.
        Bundle mBundle = new Bundle();
        switch (fileType){
            case "zip":
                mBundle.putString("APP_ID", appId+"|(data)");
                break;
            case "apk":
                mBundle.putString("APP_ID", appId);
                break;
            default:
                mBundle.putString("BOOK_ID", appId);
                break;
        }
        AppApplication.getFirebaseAnalytics().logEvent("ACM_Failed_Download", mBundle);
    }

    private void sendFirebaseErrorEvent(String appID, String errorMessage){
        try{

            // errorCode is the three characters right after "HTTP/1.1" in the message, or "null"
            // when the marker is absent. The value is cut to 24 characters when its length,
            // counted with "com." removed from the id, exceeds 25; any exception is printed and
            // swallowed.
            Bundle mBundle = new Bundle();
            String errorCode = errorMessage;
            if(errorMessage.contains("HTTP/1.1")){
                String[] parts = errorMessage.split("HTTP/1.1");
                if (parts.length > 1) {
                    errorCode = parts[1].substring(0, 3);
                }
            }else{
                errorCode = "null";
            }

            if((errorCode + "_" + appID.replace("com.", "")).length() > 25){
                mBundle.putString("Download_Error", (errorCode + "_" + appID).substring(0, 24));
            }else{
                mBundle.putString("Download_Error", errorCode + "_" + appID);
            }
            AppApplication.getFirebaseAnalytics().logEvent("ACM_Error_Message", mBundle);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void sendTencentFailedDownload(String fileID, String fileType){
        // Tencent version of the failure event, with the same key scheme; an empty id sends
        // nothing.
        if(!TextUtils.isEmpty(fileID)){
            Properties mProperties = new Properties();
            switch (fileType){
                case "apk":
                    mProperties.setProperty("APP_ID", fileID);
                    break;
                case "zip":
                    mProperties.setProperty("APP_ID", fileID+"|(data)");
                    break;
                default:
                    mProperties.setProperty("BOOK_ID", fileID);
                    break;
            }
            StatService.trackCustomKVEvent(AppApplication.getContext(), "ACM_Failed_Download", mProperties);
        }
    }

    private void sendTencent9AppsDownloadCompleteEvent(String fileID){
        // Tencent completion event for "9apps" items; failures are printed and ignored.
        try{
            Properties mProperties = new Properties();
            mProperties.setProperty("APP_ID", fileID);
            StatService.trackCustomKVEvent(AppApplication.getContext(), "ACM_9APP_Download_Complete", mProperties);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void sendTencentInstallEvent(String fileID){
        // Tencent install event sent just before installing; failures are printed and ignored.
        try{
            Properties mProperties = new Properties();
            mProperties.setProperty("APP_ID", fileID);
            StatService.trackCustomKVEvent(AppApplication.getContext(), "ACM_Install_App", mProperties);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
