package net.telretec.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * A local app, book or download row: what the lists, the download database and the services
 * pass around. seller holds the package name of scanned installed apps. The apk (or book) file
 * and the optional data zip each have their own url, path, size, status, progress and download
 * id. -1 for a size and -100 for a status mean "not known", which DBHelper leaves unwritten; an
 * item starts with these. iconDrawable is the scanned app's icon and is not serialized.
 */
public class BaseItem implements Serializable {

    /**
     * With no serialVersionUID, adding or removing a field changes the computed one, so items
     * serialized before the change no longer read back. Every field that is not transient must
     * stay Serializable.
     */
    private String fileId;
    private String name;
    private String iconUrl;
    private String seller;
    private String author;
    private String fileType;
    private String version;
    private String serverVersion;
    private String url;
    private String trackingUrl;
    private String fileLocalPath;
    /**
     * Bytes so far are kept as a string, unlike the int sizes; parse before any arithmetic.
     */
    private String apkSofarByte;
    /**
     * Starts at -1 so an unknown size is told apart from a real one; DBHelper leaves -1 unwritten,
     * so set a real size before saving it.
     */
    private int apkTotalMb = -1;
    /**
     * Starts at -100 so a fresh item is told apart from one whose status was set; DBHelper skips
     * -100 when writing.
     */
    private int status = -100;
    private int progress;
    private int fileDownloadId;
    private String apkTorrentName;
    private String dataUrl;
    private String dataPath;
    private String dataLocalPath;
    private String dataSofarByte;
    /**
     * The data zip keeps its own -1 size and -100 status, so the apk and the data are tracked and
     * saved apart.
     */
    private int dataTotalMb = -1;
    private int dataStatus = -100;
    private int dataProgress;
    private int dataDownloadId;
    private String dataTorrentName;
    private String audioBookFilePath;
    private int audioBookLastProgress;
    /**
     * transient because a Drawable is not Serializable: it is dropped on serialization and is null
     * on an item read back, so the icon has to be loaded again.
     */
    private transient Drawable iconDrawable;
    public int downloadMethod;

    public String getFileId() {
        return fileId;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSeller() {
        return seller;
    }

    public String getAuthor() {
        return author;
    }

    public String getFileType() {
        return fileType;
    }

    public String getVersion() {
        return version;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public String getUrl() {
        return url;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public String getApkSofarByte() {
        return apkSofarByte;
    }

    public int getApkTotalMb() {
        return apkTotalMb;
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public int getFileDownloadId() {
        return fileDownloadId;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public String getDataPath() {
        return dataPath;
    }

    public String getDataLocalPath() {
        return dataLocalPath;
    }

    public String getDataSofarByte() {
        return dataSofarByte;
    }

    public int getDataTotalMb() {
        return dataTotalMb;
    }

    public int getDataStatus() {
        return dataStatus;
    }

    public int getDataProgress() {
        return dataProgress;
    }

    public int getDataDownloadId() {
        return dataDownloadId;
    }

    public String getAudioBookFilePath() {
        return audioBookFilePath;
    }

    public int getAudioBookLastProgress() {
        return audioBookLastProgress;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    public void setApkSofarByte(String apkSofarByte) {
        this.apkSofarByte = apkSofarByte;
    }

    public void setApkTotalMb(int apkTotalMb) {
        this.apkTotalMb = apkTotalMb;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setFileDownloadId(int fileDownloadId) {
        this.fileDownloadId = fileDownloadId;
    }

    public void setApkTorrentName(String apkTorrentName) {
        this.apkTorrentName = apkTorrentName;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public void setDataLocalPath(String dataLocalPath) {
        this.dataLocalPath = dataLocalPath;
    }

    public void setDataSofarByte(String dataSofarByte) {
        this.dataSofarByte = dataSofarByte;
    }

    public void setDataTotalMb(int dataTotalMb) {
        this.dataTotalMb = dataTotalMb;
    }

    public void setDataStatus(int dataStatus) {
        this.dataStatus = dataStatus;
    }

    public void setDataProgress(int dataProgress) {
        this.dataProgress = dataProgress;
    }

    public void setDataDownloadId(int dataDownloadId) {
        this.dataDownloadId = dataDownloadId;
    }

    public void setDataTorrentName(String dataTorrentName) {
        this.dataTorrentName = dataTorrentName;
    }

    public void setAudioBookFilePath(String audioBookFilePath) {
        this.audioBookFilePath = audioBookFilePath;
    }

    public void setAudioBookLastProgress(int audioBookLastProgress) {
        this.audioBookLastProgress = audioBookLastProgress;
    }
}
