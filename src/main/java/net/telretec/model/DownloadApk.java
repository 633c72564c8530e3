/*
 * Download record for one file, combining annotated database columns with display helpers. The
 * status field moves through the eight STATUS_ constants and, together with fileType, selects a
 * localized string: getButtonText gives the action a button offers, and getStatusText describes
 * the current state. Both read strings through AppApplication.getContext(), so the application
 * context must be available when they are called. link is the primary key among the @DBColumn
 * fields; the unannotated fields, such as progress and totalByte, have no column mapping here.
 */
package net.telretec.model;

import com.i.api.model.AppDetailInfo;
import com.i.core.data.DBColumn;

import java.io.Serializable;

import net.telretec.AppApplication;
import net.telretec.R;

public class DownloadApk implements Serializable {

    public static final int STATUS_NOT_DOWNLOAD = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_CONNECT_ERROR = 2;
    public static final int STATUS_DOWNLOADING = 3;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_DOWNLOAD_ERROR = 5;
    public static final int STATUS_COMPLETE = 6;
    public static final int STATUS_INSTALLED = 7;
    public static final int FILE_TYPE_APK = 0;
    public static final int FILE_TYPE_DATA = 1;
    public static final int FILE_TYPE_APK_UPDATE = 2;
    public AppDetailInfo appInfo;
    public String packageName;
    @DBColumn
    public String dataDir;

    /**
     * Maps status to a button label. For example, STATUS_NOT_DOWNLOAD with FILE_TYPE_APK_UPDATE
     * gives update_app, while the same status with FILE_TYPE_APK or FILE_TYPE_DATA gives download.
     * Both error states share try_again, and any unknown status falls back to download.
     */
    public String getButtonText() {
        String buttonText;

        switch (status) {
            case STATUS_NOT_DOWNLOAD:
                buttonText = fileType == FILE_TYPE_APK_UPDATE ? AppApplication.getContext().getString(R.string.update_app) : AppApplication.getContext().getString(R.string.download);
                break;
            case STATUS_CONNECTING:
                buttonText = AppApplication.getContext().getString(R.string.cancel);
                break;
            case STATUS_CONNECT_ERROR:
                buttonText = AppApplication.getContext().getString(R.string.try_again);
                break;
            case STATUS_DOWNLOADING:
                buttonText = AppApplication.getContext().getString(R.string.pause);
                break;
            case STATUS_PAUSED:
                buttonText = AppApplication.getContext().getString(R.string.resume);
                break;
            case STATUS_DOWNLOAD_ERROR:
                buttonText = AppApplication.getContext().getString(R.string.try_again);
                break;
            case STATUS_COMPLETE:
                buttonText = AppApplication.getContext().getString(R.string.install);
                break;
            case STATUS_INSTALLED:
                buttonText = AppApplication.getContext().getString(R.string.installed);
                break;
            default:
                buttonText = AppApplication.getContext().getString(R.string.download);
                break;
        }
        return buttonText;
    }

    /**
     * Uses the same status switch as getButtonText but names the state instead of the action, so
     * STATUS_DOWNLOADING gives downloading rather than pause. An update fileType still gives
     * update_app when not downloaded, and unknown values fall back to not_download.
     */
    public String getStatusText() {
        String buttonText;

        switch (status) {
            case STATUS_NOT_DOWNLOAD:
                buttonText = fileType == FILE_TYPE_APK_UPDATE ? AppApplication.getContext().getString(R.string.update_app) : AppApplication.getContext().getString(R.string.not_download);
                break;
            case STATUS_CONNECTING:
                buttonText = AppApplication.getContext().getString(R.string.connecting);
                break;
            case STATUS_CONNECT_ERROR:
                buttonText = AppApplication.getContext().getString(R.string.connect_error);
                break;
            case STATUS_DOWNLOADING:
                buttonText = AppApplication.getContext().getString(R.string.downloading);
                break;
            case STATUS_PAUSED:
                buttonText = AppApplication.getContext().getString(R.string.pause);
                break;
            case STATUS_DOWNLOAD_ERROR:
                buttonText = AppApplication.getContext().getString(R.string.download_error);
                break;
            case STATUS_COMPLETE:
                buttonText = AppApplication.getContext().getString(R.string.complete);
                break;
            case STATUS_INSTALLED:
                buttonText = AppApplication.getContext().getString(R.string.installed);
                break;
            default:
                buttonText = AppApplication.getContext().getString(R.string.not_download);
                break;
        }
        return buttonText;
    }

    @DBColumn(primary = true)
    public String link;
    public String downloadPerSize;
    public String dataFilePath;

    /**
     * The byte count is an int, so it cannot hold sizes above Integer.MAX_VALUE (2147483647).
     */
    public int totalByte;
    public int progress;
    public int downloadId;
    @DBColumn
    public int fileType; // 0下载apk文件，1下载数据文件，2更新apk文件
    /**
     * Read by both text helpers; any value outside 0 to 7 takes their default branch.
     */
    @DBColumn
    public int status;
    @DBColumn
    public String packageId;
}
