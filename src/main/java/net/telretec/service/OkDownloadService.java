/*
 * Runs an Android started service that downloads app packages, their optional data archives, and
 * book or audio files through the OkDownload library. It keeps a local database, EventBus
 * subscribers and per-task notifications in step with each download. Callers send intents through
 * the static intent helpers, and onStartCommand dispatches them to newDownload, which enqueues one
 * task per file, or to pause, which cancels a task by id. Each task gets its own
 * DownloadServiceListener, whose callbacks route into handlePending, handleProgress,
 * handleComplete, handlePause or handleError, tagged with a file type so package and data rows
 * stay apart. When every part of an item is recorded complete, the item moves from the downloading
 * table to the downloaded table, the shared counter in Constant drops and, if enabled, installApps
 * unpacks the data and starts installation.
 */
package net.telretec.service;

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

/**
 * Has no binding interface, so all work is driven by startService intents. State lives in the
 * database helper, in the DownloadItem objects held by listeners and in the static counter in
 * Constant.
 */
public class OkDownloadService extends Service {

    /**
     * Intent actions read by onStartCommand. Download and resume carry a DownloadItem under
     * EXTRA_APP_INFO, while pause and remove carry only an int task id under
     * EXTRA_TAG_DOWNLOAD_ID.
     */
    public static final String ACTION_DOWNLOAD = "net.telretec.action_download";
    public static final String ACTION_PAUSE = "net.telretec.action_pause";
    public static final String ACTION_REMOVE = "net.telretec.action_remove";
    public static final String ACTION_RESUME = "net.telretec.action_resume";

    public static final String EXTRA_APP_INFO = "extra_app_info";
    public static final String EXTRA_TAG_DOWNLOAD_ID = "extra_download_id";

    /**
     * Status codes stored in the database and sent in ProgressEvent. handleStart, handleProgress,
     * handlePause and handleError also pass the literals 3, -2 and -1 directly, so changing a
     * value here does not change those calls.
     */
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_PAUSED = -2;
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_COMPLETE = -3;
    public static final int STATUS_PROGRESS = 3;


    /**
     * The item goes in as a Serializable extra and is read back with getSerializableExtra, so
     * DownloadItem and everything it holds must be serializable.
     */
    public static void intentDownload(Context context, DownloadItem item) {
        Intent downloadIntent = new Intent(context, OkDownloadService.class);
        downloadIntent.setAction(ACTION_DOWNLOAD);
        downloadIntent.putExtra(EXTRA_APP_INFO, item);
        context.startService(downloadIntent);
    }

    /**
     * Sends the same cancel request as intentPause, because onStartCommand handles remove and
     * pause alike.
     */
    public static void intentRemove(Context context, int downloadId) {
        Intent removeIntent = new Intent(context, OkDownloadService.class);
        removeIntent.setAction(ACTION_REMOVE);
        removeIntent.putExtra(EXTRA_TAG_DOWNLOAD_ID, downloadId);
        context.startService(removeIntent);
    }

    public static void intentPause(Context context, int downloadId) {
        Intent pauseIntent = new Intent(context, OkDownloadService.class);
        pauseIntent.setAction(ACTION_PAUSE);
        pauseIntent.putExtra(EXTRA_TAG_DOWNLOAD_ID, downloadId);
        context.startService(pauseIntent);
    }

    /**
     * Resume reuses newDownload with passIfAlreadyCompleted set, so the library does not fetch
     * again a file it already holds complete.
     */
    public static void intentResume(Context context, DownloadItem mDownloadItem) {
        Intent resumeIntent = new Intent(context, OkDownloadService.class);
        resumeIntent.setAction(ACTION_RESUME);
        resumeIntent.putExtra(EXTRA_APP_INFO, mDownloadItem);
        context.startService(resumeIntent);
    }

    /**
     * Collects the Rx subscriptions created by handleComplete, handlePause and installApps.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns null.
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

    /**
     * Created lazily on the first start command. Listeners only exist after newDownload has run,
     * so the handler methods that reach the database find it set.
     */
    private DBHelper dbHelper;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Building the helper here rather than per intent keeps one database helper for the life
        // of the service.
        if (dbHelper == null)
        { dbHelper = new DBHelper(getApplicationContext()); }
        if (intent != null) {
            String action = intent.getAction();

            final DownloadItem downloadItem = (DownloadItem) intent.getSerializableExtra(EXTRA_APP_INFO);
            // -100 is the fallback when no id extra is present, which is the case for download and
            // resume intents.
            int downloadId = intent.getIntExtra(EXTRA_TAG_DOWNLOAD_ID, -100);
            // Download starts fresh, and resume lets the library skip files already complete.
            // Remove and pause both cancel the task with the given id through the library
            // dispatcher.
            switch (action) {
                case ACTION_DOWNLOAD:
                    newDownload(downloadItem);
                    break;
                case ACTION_RESUME:
                    newDownload(downloadItem, true);
                    break;
                case ACTION_REMOVE:
                    pause(downloadId);
                    break;
                case ACTION_PAUSE:
                    Log.i("OkDownloadService", "Pause download id = " + downloadId);
                    pause(downloadId);
                    break;
            }
        }
        // Returns the platform's default restart mode, so a restart can deliver a null intent,
        // which the check above lets through without work.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Gives the full path under Constant.DOWNLOAD_DIR. handleComplete and installApps rebuild
     * paths through it, so the name must match the one newDownload gave the task builder.
     */
    public static String getDownloadPath(DownloadItem item, int blockOrderNo, @Nullable String fileType) {
        return Constant.DOWNLOAD_DIR
                + "/" + formatFileName(item, blockOrderNo, fileType);
    }

    /**
     * Returns the bare file name that newDownload passes to the task builder together with the
     * download directory.
     */
    public static String getDownloadFileName(DownloadItem item, int blockOrderNo, @Nullable String fileType) {
        return formatFileName(item, blockOrderNo, fileType);
    }

    /**
     * Without a fileType the name is for a package or a data file: block 0 gives name_version.apk
     * and block 1 gives name_data.zip, with colons, spaces and slashes turned into underscores.
     * For example, name "My App" with version 1.2 gives My_App_1.2.apk, or My_App_data.zip for
     * block 1. With fileType pdf the result is My App.pdf, and no characters are replaced.
     */
    public static String formatFileName(DownloadItem item, int blockOrderNo, @Nullable String fileType) {
        String name;
        if (TextUtils.isEmpty(fileType)) {
            name = String.format("%s%s%s%s", item.itemInfo.name, "_", item.apkVersion, ".apk");
            if (blockOrderNo == 1) {
                name = String.format("%s%s", item.itemInfo.name, "_data.zip");
            }
            name = name.replace(":", "_").replace(" ", "_").replace("/", "_");
        } else {
            name = String.format("%s%s%s", item.itemInfo.name, ".", fileType);
        }
        return name;
    }

    private void newDownload(DownloadItem item) { newDownload(item, false); }

    /**
     * Starts only items with a non-empty fileType. apk creates the package task and, when dataLink
     * is set, a separate preallocated data task tagged zip. The four media types each create one
     * task named with their extension. Every task gets its own listener and sends the User-Agent
     * header, and its progress callbacks come at least 500 ms apart.
     */
    private void newDownload(DownloadItem item, boolean passIfAlreadyCompleted) {
        String link = item.link;
        if (!TextUtils.isEmpty(item.fileType)) {
            DownloadTask.Builder builder = null;
            switch (item.fileType) {
                case "apk":
                    builder = new DownloadTask.Builder(link, Constant.DOWNLOAD_DIR,
                            getDownloadFileName(item, 0, null))
                            .setMinIntervalMillisCallbackProcess(500)
                            .setPassIfAlreadyCompleted(passIfAlreadyCompleted);

                    // The data task is enqueued at once and runs alongside the package task.
                    // handleComplete later waits until both are recorded complete.
                    if (!TextUtils.isEmpty(item.dataLink)) {
                        final DownloadTask.Builder dbuilder = new DownloadTask.Builder(item.dataLink, Constant.DOWNLOAD_DIR, getDownloadFileName(item, 1, null))
                                .setMinIntervalMillisCallbackProcess(500).setPreAllocateLength(true).setPassIfAlreadyCompleted(passIfAlreadyCompleted);
                        dbuilder.addHeader("User-Agent", Constant.userAgent);
                        final DownloadTask downloadTask = dbuilder.build();
                        DownloadServiceListener dataListener = new DownloadServiceListener(item, "zip");
                        downloadTask.enqueue(dataListener);
                    }
                    break;
                case "mp3":
                case "m4b":
                case "pdf":
                case "epub":
                    builder = new DownloadTask.Builder(link, Constant.DOWNLOAD_DIR,
                            getDownloadFileName(item, 0, item.fileType))
                            .setMinIntervalMillisCallbackProcess(500).setPassIfAlreadyCompleted(passIfAlreadyCompleted);
                    break;
            }
            // A fileType not listed above leaves builder null, so nothing is enqueued for it.
            if (builder != null) {
                builder.addHeader("User-Agent", Constant.userAgent);
                DownloadTask task = builder.build();
                DownloadServiceListener downListener = new DownloadServiceListener(item, item.fileType);
                task.enqueue(downListener);
            }
            // The counter rises once per call with a non-empty fileType, whether one, two or no
            // tasks were enqueued. handleComplete lowers it once per item, only after all parts
            // finish. The sticky post lets subscribers that register later read the current count.
            Constant.DOWNLOADING_COUNT++;
            EventBus.getDefault().postSticky(new DownloadCountEvent(Constant.DOWNLOADING_COUNT));
        }
    }

    /**
     * Cancelling makes the library end the task with CANCELED, which taskEnd passes to
     * handlePause.
     */
    private void pause(int downloadId) { OkDownload.with().downloadDispatcher().cancel(downloadId); }

    /**
     * Maps the library status for a url, directory and file name onto this service's codes. Any
     * status that no case matches falls through to paused.
     */
    public static int getStatus(String acmFileId, String fileLocalPath, String fileName) {
        Log.e("Downloadservice", acmFileId + " , " + fileLocalPath + " , " + fileName);
        switch (StatusUtil.getStatus(acmFileId, fileLocalPath, fileName)) {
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
        }
        return STATUS_PAUSED;
    }

    /**
     * Called when a task starts or restarts. It first deletes any downloaded record for the item,
     * then writes a waiting row. The package or media part fills the url, task id and local path
     * columns, and the zip part fills the data columns of the same item row.
     */
    private void handlePending(String fileType, DownloadItem item, DownloadTask task) {
        long soFarBytes = task.getInfo().getTotalOffset();
        long totalBytes = task.getInfo().getTotalLength();
        // Progress is a whole percent: 250 of 1000 bytes gives 0.25 times 100, cast to 25.
        int progress = (int) ((float) soFarBytes / totalBytes * 100);
        dbHelper.deleteDownloaded(item.itemInfo.itemId);
        if (!fileType.equals("zip")) {
            BaseItem downloadingItem = new BaseItem();
            downloadingItem.setName(item.itemInfo.name);
            downloadingItem.setFileDownloadId(task.getId());
            downloadingItem.setUrl(task.getUrl());
            downloadingItem.setSeller(item.itemInfo.seller);
            downloadingItem.setFileId(item.itemInfo.itemId);
            downloadingItem.setIconUrl(item.itemInfo.icon);
            downloadingItem.setApkSofarByte(FileUtil.getDownloadPerSize(soFarBytes, totalBytes));
            downloadingItem.setFileType(item.fileType);
            downloadingItem.setFileLocalPath(String.format("%s%s%s", task.getParentFile().getPath(), "/", task.getFilename()));
            downloadingItem.setStatus(STATUS_WAITING);
            // Size is the byte count divided by 1000 and truncated, so 5,400,000 bytes stores
            // 5400.
            int totalMb = (int) ((float) totalBytes / 1000);
            downloadingItem.setApkTotalMb(totalMb);
            downloadingItem.setVersion(item.apkVersion);

            // Only the non-zip part records its task id on the item. handleComplete's final event
            // uses this field for either part, since both listeners of an app share one item
            // object.
            item.downloadId = task.getId();

            final BaseItem dbItem = dbHelper.findDownloadingByAppId(item.itemInfo.itemId);
            // A stored row without a url means no main-part row exists yet, so one is inserted.
            // Otherwise only status, size text and size are updated, with -1 passed as the
            // progress value.
            if (TextUtils.isEmpty(dbItem.getUrl())) {
                dbHelper.insertDownloading(downloadingItem);
            } else {
                dbHelper.updateApkProgress(item.itemInfo.itemId, -1,
                        STATUS_WAITING, FileUtil.getDownloadPerSize(soFarBytes, totalBytes), totalMb);
            }
        } else {
            final BaseItem downloadingItem = new BaseItem();
            downloadingItem.setDataUrl(task.getUrl());
            downloadingItem.setName(item.itemInfo.name);
            downloadingItem.setSeller(item.itemInfo.seller);
            downloadingItem.setIconUrl(item.itemInfo.icon);
            downloadingItem.setFileId(item.itemInfo.itemId);
            downloadingItem.setDataPath(item.dataFilePath);
            downloadingItem.setDataSofarByte(FileUtil.getDownloadPerSize(soFarBytes, totalBytes));
            downloadingItem.setFileType(fileType);
            downloadingItem.setDataDownloadId(task.getId());
            downloadingItem.setDataLocalPath(String.format("%s%s%s", task.getParentFile().getPath(), "/", task.getFilename()));
            downloadingItem.setDataStatus(STATUS_WAITING);
            int totalMb = (int) ((float) totalBytes / 1000);
            downloadingItem.setDataTotalMb(totalMb);

            final BaseItem baseItem = dbHelper.findDownloadingByAppId(item.itemInfo.itemId);
            // The same insert-or-update choice as for the main part, decided here by the stored
            // data url.
            if (TextUtils.isEmpty(baseItem.getDataUrl())) {
                dbHelper.insertDownloadingDataInfo(downloadingItem);
            } else {
                dbHelper.updateDataProgress(item.itemInfo.itemId, -1, STATUS_WAITING, FileUtil.getDownloadPerSize(soFarBytes, totalBytes), totalMb);
            }
        }
        // Posted plainly, not sticky, so only subscribers already registered see the waiting
        // state.
        final ProgressEvent progressEvent = new ProgressEvent(
                progress,
                FileUtil.getDownloadPerSize(soFarBytes, totalBytes),
                task.getId(),
                STATUS_WAITING,
                item.itemInfo.itemId,
                fileType);
        EventBus.getDefault().post(progressEvent);
    }

    /**
     * Marks the item in progress and writes percent, size text and size in thousands of bytes to
     * the package or data columns, chosen by fileType. It then posts the same values as an event
     * with status 3, which equals STATUS_PROGRESS.
     */
    private void handleStart(String fileType, DownloadItem item, DownloadTask task) {
        long soFarSize = task.getInfo().getTotalOffset();
        long totalSize = task.getInfo().getTotalLength();
        item.status = STATUS_PROGRESS;
        item.downloadPerSize = FileUtil.getDownloadPerSize(soFarSize, totalSize);
        // Narrowing to int keeps only the low 32 bits, so lengths above about 2.1 GB do not
        // survive in totalByte.
        item.totalByte = (int) totalSize;
        item.progress = (int) ((float) soFarSize / totalSize * 100);
        if (!fileType.equals("zip")) {
            dbHelper.updateApkProgress(
                    item.itemInfo.itemId, item.progress, 3,
                    FileUtil.getDownloadPerSize(soFarSize, totalSize), (int) ((float) totalSize / 1000));

        } else {
            dbHelper.updateDataProgress(
                    item.itemInfo.itemId, item.progress, 3,
                    FileUtil.getDownloadPerSize(soFarSize, totalSize), (int) ((float) totalSize  / 1000));
        }
        final int p = item.progress;
        ProgressEvent progressEvent = new ProgressEvent(
                p,
                FileUtil.getDownloadPerSize(soFarSize, totalSize),
                task.getId(),
                3,
                item.itemInfo.itemId,
                fileType);
        EventBus.getDefault().post(progressEvent);
    }

    /**
     * Runs for each throttled fetch callback while the task is running. The event text joins the
     * size string and the speed, as in "size, speed", while the database gets only the size
     * string.
     */
    private void handleProgress(String fileType, DownloadItem item, DownloadTask task, String speed) {
        long soFarBytes = task.getInfo().getTotalOffset();
        long totalBytes = task.getInfo().getTotalLength();
        item.status = STATUS_PROGRESS;
        item.totalByte = (int) totalBytes;
        item.progress = (int) ((float) soFarBytes / totalBytes * 100);
        if (!fileType.equals("zip")) {
            dbHelper.updateApkProgress(
                    item.itemInfo.itemId, item.progress, 3,
                    FileUtil.getDownloadPerSize(soFarBytes, totalBytes), (int) ((float) totalBytes / 1000));
        } else {
            dbHelper.updateDataProgress(
                    item.itemInfo.itemId, item.progress, 3,
                    FileUtil.getDownloadPerSize(soFarBytes, totalBytes), (int) ((float) totalBytes / 1000));
        }
        final int p = item.progress;
        EventBus.getDefault().post(new ProgressEvent(
                p,
                String.format("%s, %s", FileUtil.getDownloadPerSize(soFarBytes, totalBytes), speed),
                task.getId(),
                STATUS_PROGRESS,
                item.itemInfo.itemId,
                fileType));
    }

    /**
     * Does the completion work on the io scheduler in three stages. First the finished part is
     * stored at 100 percent and complete, and a code is emitted: 1 for the data zip, 2 for the
     * package, 3 for book and audio types. The next stages decide whether every part of the item
     * is done and, if so, move it to the downloaded table and report 1 or 2; otherwise they report
     * 0.
     */
    private void handleComplete(final String fileType, final DownloadItem mDownloadItem, final DownloadTask task) {
        // Set before the asynchronous work, so the in-memory item reads complete even while the
        // database writes are still pending.
        mDownloadItem.status = STATUS_COMPLETE;
        long soFarBytes = task.getInfo().getTotalOffset();
        long totalBytes = task.getInfo().getTotalLength();

        Disposable disposable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {

                switch (fileType) {
                    case "zip":
                        dbHelper.updateDataProgress(mDownloadItem.itemInfo.itemId, 100,
                                STATUS_COMPLETE,
                                FileUtil.getDownloadPerSize(soFarBytes, totalBytes ), (int) ((float) totalBytes / 1000));
                        e.onNext(1);
                        break;
                    case "apk":
                        dbHelper.updateApkProgress(mDownloadItem.itemInfo.itemId, 100,
                                STATUS_COMPLETE,
                                FileUtil.getDownloadPerSize(soFarBytes, totalBytes), (int) ((float) totalBytes / 1000));
                        e.onNext(2);
                        break;
                    case "epub":
                    case "mp3":
                    case "m4b":
                    case "pdf":
                        e.onNext(3);
                        break;
                    // Any other type emits nothing, so neither the later stages nor the final
                    // event run for it.
                    default:
                        break;
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<Integer, Boolean>() {
                    @Override
                    public Boolean apply(Integer integer) throws Exception {

                        // data finished: the apk part must be complete as well
                        if (integer == 1) {
                            // The row is read after this part's own update in the first stage, so
                            // the part that finishes last sees both statuses complete and moves
                            // the item.
                            final BaseItem baseItem = dbHelper.findDownloadingByAppId(mDownloadItem.itemInfo.itemId);
                            return baseItem.getStatus() == STATUS_COMPLETE;
                        } else if (integer == 2) {
                            // apk finished: the data part must be complete or absent
                            final BaseItem baseItem = dbHelper.findDownloadingByAppId(mDownloadItem.itemInfo.itemId);
                            return baseItem.getDataStatus() == STATUS_COMPLETE || TextUtils.isEmpty(baseItem.getDataUrl());
                        } else if (integer == 3) {
                            // Book and audio items have a single part, so they always move on.
                            return true;
                        }
                        return false;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<Boolean, Integer>() {

                    @Override
                    public Integer apply(Boolean o) throws Exception {

                        // Book and audio types go to their own table with the media path and
                        // return 2. Packages and data archives are stored with the package path
                        // and url and, when dataLink is set, the data url, target path and zip
                        // path, returning 1. In both cases the downloading row is deleted
                        // afterwards.
                        if (o) {
                            final String blockLocalPath;
                            BaseItem baseItem = new BaseItem();
                            baseItem.setName(mDownloadItem.itemInfo.name);
                            baseItem.setFileId(mDownloadItem.itemInfo.itemId);
                            baseItem.setIconUrl(mDownloadItem.itemInfo.icon);
                            baseItem.setSeller(mDownloadItem.itemInfo.seller);
                            baseItem.setFileType(fileType);
                            baseItem.setVersion(mDownloadItem.apkVersion);
                            if (!fileType.equals("apk") && !fileType.equals("zip")) {
                                baseItem.setFileLocalPath(getDownloadPath(mDownloadItem, 0, mDownloadItem.fileType));
                                dbHelper.insertBookDownloaded(baseItem);
                                dbHelper.deleteDownloading(mDownloadItem.itemInfo.itemId);
                                return 2;
                            } else {
                                // Whether the package listener or the data listener got here, the
                                // record always points to the package file, block 0.
                                blockLocalPath = getDownloadPath(mDownloadItem, 0, null);
                                baseItem.setFileLocalPath(blockLocalPath);
                                baseItem.setUrl(mDownloadItem.link);
                                Log.e(OkDownloadService.class.getName(), "Insert apk path: " + baseItem.getFileLocalPath());
                                if (!TextUtils.isEmpty(mDownloadItem.dataLink)) {
                                    final String zipLocalPath = getDownloadPath(mDownloadItem, 1, null);
                                    baseItem.setDataPath(mDownloadItem.getDataFilePath());
                                    baseItem.setDataUrl(mDownloadItem.dataLink);
                                    baseItem.setDataLocalPath(zipLocalPath);
                                    Log.e(OkDownloadService.class.getName(), "Insert data path: " + baseItem.getDataLocalPath());
                                }

                                dbHelper.insertDownloaded(baseItem, fileType);
                                dbHelper.deleteDownloading(mDownloadItem.itemInfo.itemId);
                                return 1;
                            }
                        }
                        // 0 means another part is still pending, and the subscriber then marks
                        // this part complete again.
                        return 0;
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer r) throws Exception {
                        // A non-zero result means the item is fully finished. The counter drops,
                        // never below zero, and the new count is posted sticky. Auto-install, on
                        // by default under KEY_AUTO_INSTALL, runs only for package items and
                        // receives the data zip path built with block 1.
                        if (r != 0) {
                            if (Constant.DOWNLOADING_COUNT > 0) {
                                Constant.DOWNLOADING_COUNT --;
                            }
                            EventBus.getDefault().postSticky(new DownloadCountEvent(Constant.DOWNLOADING_COUNT));
                            if ((fileType.equals("apk") || fileType.equals("zip"))
                                    && SharedUtil.getBoolean(getApplicationContext(), "KEY_AUTO_INSTALL", true))
                            { installApps(mDownloadItem, getDownloadPath(mDownloadItem, 1, null)); }
                        } else {
                            // While other parts are pending, this part is written complete again,
                            // now with -1 as the size and a size string built from the total over
                            // itself.
                            if (fileType.equals("zip")) {
                                dbHelper.updateDataProgress(mDownloadItem.itemInfo.itemId, 100,
                                        STATUS_COMPLETE,
                                        FileUtil.getDownloadPerSize(totalBytes, totalBytes), -1);
                            } else {
                                dbHelper.updateApkProgress(mDownloadItem.itemInfo.itemId, 100,
                                        STATUS_COMPLETE,
                                        FileUtil.getDownloadPerSize(totalBytes, totalBytes ), -1);
                            }
                        }

                        // Posted sticky in both outcomes, so a screen opened later still sees 100
                        // percent.
                        EventBus.getDefault().postSticky(new ProgressEvent(
                                100,
                                FileUtil.getDownloadPerSize(soFarBytes, totalBytes),
                                mDownloadItem.downloadId,
                                STATUS_COMPLETE,
                                mDownloadItem.itemInfo.itemId,
                                fileType));
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Handles a cancelled task. When the task has no breakpoint info, offset 0 and length 1 keep
     * the division defined and give 0 percent.
     */
    private void handlePause(String fileType, DownloadItem mDownloadItem, DownloadTask task) {

        long soFarBytes = task.getInfo() != null ? task.getInfo().getTotalOffset() : 0;
        long totalBytes = task.getInfo() != null ? task.getInfo().getTotalLength() : 1;
        int progress = (int) ((float) soFarBytes / totalBytes * 100);
        mDownloadItem.progress = progress;

        // The paused state is written inside subscribe on the io scheduler. Nothing is emitted, so
        // the main-thread consumer receives no values.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {

                if (fileType.equals("zip")) {
                    dbHelper.updateDataProgress(mDownloadItem.itemInfo.itemId,
                            (int) ((float) soFarBytes / totalBytes * 100),
                            STATUS_PAUSED,
                            FileUtil.getDownloadPerSize(soFarBytes, totalBytes), -1);
                } else {
                    dbHelper.updateApkProgress(mDownloadItem.itemInfo.itemId,
                            (int) ((float) soFarBytes / totalBytes * 100),
                            STATUS_PAUSED,
                            FileUtil.getDownloadPerSize(soFarBytes, totalBytes), -1);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String aBoolean) throws Exception {

                    }
                });
        mCompositeDisposable.add(disposable);

        // Posted right away, so subscribers can see the pause before the database write on the io
        // thread finishes. -2 equals STATUS_PAUSED.
        EventBus.getDefault().post(new ProgressEvent(
                progress,
                FileUtil.getDownloadPerSize(soFarBytes, totalBytes),
                task.getId(),
                -2,
                mDownloadItem.itemInfo.itemId,
                fileType));
    }

    /**
     * Reached for ERROR and PRE_ALLOCATE_FAILED ends. It marks the item failed and posts a sticky
     * event at 0 percent with the text NA, so screens opened later still show the failure.
     */
    private void handleError(String fileType, DownloadItem item, DownloadTask task, Throwable throwable) {
        item.status = STATUS_ERROR;
        EventBus.getDefault().postSticky(new ProgressEvent(
                0,
                "NA",
                task.getId(),
                -1,
                item.itemInfo.itemId,
                fileType));
        // Debug mode, off by default, shows the exception message in a long toast.
        if (SharedUtil.getBoolean(getApplicationContext(), "SETTING_KEY_DEBUG_MODEL", false)) {
            Toast.makeText(getApplicationContext(),
                    String.format("Error message :%s", throwable.getMessage()), Toast.LENGTH_LONG).show();
        }

        if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())
                && !throwable.getMessage().contains("timeout")) {
            throwable.getMessage().contains("Read timed out");
        }
        // The two failure reports take different type arguments. The first uses the item's own
        // fileType, and the second uses the listener's, which is zip for a data archive.
        sendFirebaseFailedDownloadEvent(item.itemInfo.itemId, item.fileType);
        sendTencentFailedDownload(item.itemInfo.itemId, fileType);
    }

    /**
     * Unpacks the data archive into dataFilePath when the item has one, then installs the package
     * file. Either a progress report of 100 or zipSuccess emits true. zipFail completes without a
     * value, and an exception while starting the unzip is swallowed, so in those cases no install
     * is tried. Items without a data path emit at once.
     */
    private void installApps(final DownloadItem downloadItem, final String zipPath) {

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> e) throws Exception {

                if (!TextUtils.isEmpty(downloadItem.dataFilePath)) {
                    try {
                        new UnZipUtil(zipPath, downloadItem.dataFilePath, new UnZipUtil.ZipListener() {
                            @Override
                            public void zipStart() {
                            }

                            @Override
                            public void zipProgress(int progress) {
                                // Each unzip progress step goes to the UI as an InstallMessage.
                                EventBus.getDefault().post(new InstallMessage(progress));
                                if (progress == 100) {
                                    e.onNext(true);
                                }
                            }

                            @Override
                            public void zipSuccess() {
                                e.onNext(true);
                            }

                            @Override
                            public void zipFail() {
                                e.onComplete();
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
                        mCompositeDisposable.add(d);
                    }
                    @Override
                    public void onNext(Boolean b) {
                        try {
                            // The package is always block 0, whichever part triggered the install.
                            String filePath = getDownloadPath(downloadItem, 0, null);
                            final File file = new File(filePath);
                            if (file.exists()) {
                                // Install events are reported to both analytics services once the
                                // package file is found, before the installer runs.
                                sendFirebaseInstalledEvent(downloadItem.itemInfo.itemId);
                                sendTencentInstallEvent(downloadItem.itemInfo.itemId);
                                // Without root, the system installer is started. With root, a
                                // silent install is tried first, and a false result falls back to
                                // the normal installer, while errors from the root attempt are
                                // ignored.
                                if (!Constant.HAS_ROOT) {
                                    FileUtil.installApp(getApplicationContext(), file);
                                } else {
                                    FileUtil.installOnRootPhone(filePath).subscribe(new Observer<Boolean>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                        }
                                        @Override
                                        public void onNext(Boolean aBoolean) {
                                            if (!aBoolean) {
                                                FileUtil.installApp(getApplicationContext(), file);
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
                                // When the package file is missing, a toast shows the expected
                                // path instead of installing.
                                Toast.makeText(getApplicationContext(), getString(R.string.cant_find_file_error) + filePath,
                                        Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Throwable e) { }

                    @Override
                    public void onComplete() { }
                });
    }

    /**
     * Wraps one progress notification. Each listener creates its own instance and keys it by the
     * task id passed to post and remove.
     */
    public class DownloadNotification {

        /**
         * The same channel id is given to the builder below, so the two must stay equal for
         * notifications to appear on Android O and later.
         */
        private final String channelId = "net.telretec.download.channel.001";
        private final String channelName = "net.telretec.download.channel";

        private NotificationManager manager;
        private NotificationCompat.Builder builder;
        private PendingIntent pendingIntent;

        public DownloadNotification() {
            init();
        }

        private void init() {
            manager = (NotificationManager) AppApplication.getContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Android O and later require a channel, and this one has no sound and no vibration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setSound(null, null);
                notificationChannel.setVibrationPattern(null);
                notificationChannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(notificationChannel);
            }

            Intent actionIntent = Intent.makeMainActivity(
                    new ComponentName(AppApplication.getContext(), MainActivity.class));
            Intent notificationIntent = new Intent(AppApplication.getContext(), OkDownloadService.class);
            Intent[] intents = new Intent[] {
                    actionIntent,
                    notificationIntent
            };

            // All instances use request code 0 with the same intent, so they share one
            // PendingIntent that opens MainActivity, updated in place.
            pendingIntent = PendingIntent.getActivity(AppApplication.getContext(), 0,
                    actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder = new NotificationCompat.Builder(AppApplication.getContext(), channelId);
            builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                    .setOngoing(true)
                    .setSound(null)
                    .setVibrate(null)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setSmallIcon(R.drawable.logo_notification)
                    .setContentIntent(pendingIntent);
        }

        /**
         * A name longer than 40 characters is cut to its first 38 plus "...", so a 50-character
         * file name shows as 41 characters. The text then reads like "name: 25%", and the bar is
         * set against a maximum of 100.
         */
        public void post(String name, String status, int progress, int downloadId) {
            String nameShort;

            builder.setTicker(status);
            builder.setOngoing(true);
            builder.setAutoCancel(false);

            if (!TextUtils.isEmpty(name) && name.length() > 40) {
                String s = name.substring(0, 38);
                nameShort = String.format("%s%s", s, "...");
                name = nameShort;
            }

            builder.setContentText(String.format("%s: %s%s", name, String.valueOf(progress), "%"));

            builder.setProgress(100, progress, false);
            // The download id is also the notification id, so repeated posts for one task replace
            // the same notification.
            manager.notify(downloadId, builder.build());
        }

        public void remove(int downloadId) {
            manager.cancel(downloadId);
        }
    }

    /**
     * One listener per task. fileType is zip for the data archive and the item's own type
     * otherwise, and it selects which database columns each handler writes.
     */
    public class DownloadServiceListener extends DownloadListener2 {

        private  DownloadNotification mDownloadNotification;
        private SpeedCalculator speedCalculator = new SpeedCalculator();
        private DownloadItem mDownloadItem;
        private String fileType;
        /**
         * A timeout retry creates a new listener carrying currentRetry plus one, so the count
         * carries across retries. With a limit of 100, the listener whose count has reached 100 no
         * longer enqueues again.
         */
        private int retryLimit = 100;
        private int currentRetry = 0;

        public DownloadServiceListener(DownloadItem mDownloadItem, String fileType) {
            this.mDownloadItem = mDownloadItem;
            this.fileType = fileType;
            this.mDownloadNotification = new DownloadNotification();
        }

        /**
         * Records the waiting state and shows a Connecting notification at 0 percent. The two
         * download-from callbacks below do the same, so handlePending can run more than once for
         * one task. Its insert-or-update check then updates the existing row rather than adding
         * another.
         */
        @Override
        public void taskStart(@NonNull DownloadTask task) {

            Log.e("DownloadService", "task start: " + task.getFilename() + "***" +
                    task.getUrl());
            handlePending(fileType, mDownloadItem, task);
            mDownloadNotification.post(task.getFilename(), "Connecting", 0, task.getId());
        }

        @Override
        public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info,
                                          @NonNull ResumeFailedCause cause) {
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
            // The starting percent comes from the saved breakpoint: an offset of 300 of 1200 bytes
            // gives 30000 over 1200, which is 25.
            mDownloadNotification.post(task.getFilename(), "Connecting",
                    (int) ((float) (info.getTotalOffset() * 100) / info.getTotalLength()), task.getId());
        }

        /**
         * These connect and fetch callbacks only pass through to the base class.
         */
        @Override
        public void connectStart(@NonNull DownloadTask task, int blockIndex,
                                 @NonNull Map<String, List<String>> requestHeaderFields) {
            super.connectStart(task, blockIndex, requestHeaderFields);
        }

        @Override
        public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode,
                               @NonNull Map<String, List<String>> responseHeaderFields) {
            super.connectEnd(task, blockIndex, responseCode, responseHeaderFields);
        }

        @Override
        public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {
            super.fetchStart(task, blockIndex, contentLength);
        }

        @Override
        public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {
            super.fetchProgress(task, blockIndex, increaseBytes);
            // Updates are made only while the library reports the task running. Bytes are fed to
            // the speed calculator before its speed is read, so the reported speed includes this
            // chunk.
            StatusUtil.Status status = StatusUtil.getStatus(task);
            if (status == StatusUtil.Status.RUNNING) {
                speedCalculator.downloading(increaseBytes);
                handleProgress(fileType, mDownloadItem, task, speedCalculator.speed());
                mDownloadNotification.post(task.getFilename(), "Downloading",
                        (int) ((float) (task.getInfo().getTotalOffset() * 100) / task.getInfo().getTotalLength()), task.getId());
                Log.e("OkdownloadService", task.getFilename() + "***" + task.getConnectionCount());
            }
        }

        @Override
        public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {
            super.fetchEnd(task, blockIndex, contentLength);
        }

        /**
         * A timeout message is checked before the cause. While the retry count is under the limit,
         * it enqueues the same task again with a new listener, and the switch below still runs for
         * this end. COMPLETED goes to handleComplete, CANCELED to handlePause, and ERROR or
         * PRE_ALLOCATE_FAILED to handleError. Other causes, such as FILE_BUSY or SAME_TASK_BUSY,
         * only remove the notification.
         */
        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause,
                            @Nullable Exception realCause) {
            Log.e("DownloadService", "task end cause: " + task.getFilename() + "***" + cause);
            if (realCause != null && !TextUtils.isEmpty(realCause.getMessage())) {
                Log.e("DownloadService", "task end cause: " + task.getFilename() + "***" + realCause.getMessage());
                if ((realCause.getMessage().contains("timeout") || realCause.getMessage().contains("Read timed out"))
                        && currentRetry < retryLimit ) {
                    final DownloadTask downloadTask = task;
                    DownloadServiceListener retryListener = new DownloadServiceListener(mDownloadItem, fileType);
                    retryListener.currentRetry = currentRetry + 1;
                    DownloadTask.enqueue(new DownloadTask[]{downloadTask}, retryListener);
                    currentRetry ++;
                }
            }
            switch (cause) {
                case COMPLETED:
                    handleComplete(fileType, mDownloadItem, task);
                    break;
                case CANCELED:
                    handlePause(fileType, mDownloadItem, task);
                    break;
                case PRE_ALLOCATE_FAILED:
                case ERROR:
                    handleError(fileType, mDownloadItem, task, realCause);
                    break;
            }
            // Removed for every cause. A task that was enqueued again posts a new notification
            // from its new listener's callbacks.
            mDownloadNotification.remove(task.getId());
        }
    }
    /**
     * Shortens an error message to the three characters after the first HTTP/1.1 marker, or to the
     * word null when there is no marker, and logs it together with the url. When the message and
     * url, measured with "com." removed from the url, exceed 25 characters, the first 24
     * characters of the message_url text are sent. Any failure, such as a part shorter than three
     * characters, is caught and printed.
     */
    private void sendFirebaseErrorEvent(String url, String errorMessage) {
        try {
            Bundle params = new Bundle();
            if (errorMessage.contains("HTTP/1.1")) {
                String[] parts = errorMessage.split("HTTP/1.1");
                if (parts.length > 1) {
                    errorMessage = parts[1].substring(0,3);
                }
            } else {
                errorMessage = "null";
            }

            if ((errorMessage + "_" + url.replace("com.", "")).length() > 25 ) {
                params.putString("Download_Error", (errorMessage + "_" + url).substring(0, 24));
            } else {
                params.putString("Download_Error", errorMessage + "_" + url);
            }

            AppApplication.getFirebaseAnalytics().logEvent("ACM_Error_Message", params);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * apk ids go under APP_ID, data archives under APP_ID with a |(data) suffix, and every other
     * type under BOOK_ID.
     */
    private void sendFirebaseFailedDownloadEvent(String itemId, String fileType) {
        Bundle params = new Bundle();
        switch (fileType) {
            case "apk":
                params.putString("APP_ID", itemId);
                break;
            case "zip":
                params.putString("APP_ID", itemId + "|" + "(data)");
                break;
            default:
                params.putString("BOOK_ID", itemId);
        }
        AppApplication.getFirebaseAnalytics().logEvent("ACM_Failed_Download", params);
    }

    private void sendFirebaseInstalledEvent(String itemId) {
        Bundle params = new Bundle();
        params.putString("APP_ID", itemId);
        AppApplication.getFirebaseAnalytics().logEvent("ACM_Install_App", params);
    }

    /**
     * Any exception from the statistics call is dropped, so a reporting failure does not reach the
     * install path in onNext.
     */
    private void sendTencentInstallEvent(String itemId) {
        try {
            Properties properties = new Properties();
            properties.setProperty("APP_ID", itemId);
            StatService.trackCustomKVEvent(AppApplication.getContext(), "ACM_Install_App", properties);
        } catch (Exception ignored) { }
    }

    /**
     * Uses the same key scheme as the failure report above and is skipped when the id is empty.
     */
    private void sendTencentFailedDownload(String itemId, String fileType) {
        if (!TextUtils.isEmpty(itemId)) {
            Properties properties = new Properties();
            switch (fileType) {
                case "apk":
                    properties.setProperty("APP_ID", itemId);
                    break;
                case "zip":
                    properties.setProperty("APP_ID", itemId + "|" + "(data)");
                    break;
                default:
                    properties.setProperty("BOOK_ID", itemId);
            }
            StatService.trackCustomKVEvent(AppApplication.getContext(), "ACM_Failed_Download", properties);
        }
    }
}
