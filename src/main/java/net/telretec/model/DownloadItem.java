package net.telretec.model;

import java.io.Serializable;

/**
 * A download job handed to DownloadService as an Intent extra. link is the apk (or book) url and
 * dataLink the optional data zip, saved to dataFilePath. fileType is "apk", a book type, or
 * "error" when no link was found; cate "url" means the link is opened instead of downloaded;
 * downloadMethod 1 means a torrent download. progress, status, downloadId, totalByte and
 * downloadPerSize are filled in by the service while it runs.
 */
public class DownloadItem implements Serializable {
    /**
     * ItemDetailInfo must be Serializable too, or writing this item into an Intent extra fails.
     */
    public ItemDetailInfo itemInfo;
    public String link;
    public String dataLink;
    public String dataFilePath;
    public String fileType;
    public String apkVersion;
    public String trackingUrl;
    public String cate;
    public int downloadMethod;
    public String apkTorrentFileName;
    public String dataTorrentFileName;
    public int downloadId;
    public int status;
    public int progress;
    /**
     * An int, so it holds sizes only up to 2,147,483,647 bytes.
     */
    public int totalByte;
    public String downloadPerSize;
    private String adType;

    public String getLink() {
        return link;
    }

    public String getDataFilePath() {
        return dataFilePath;
    }

    public String getAdType() {
        return adType;
    }

    public void setDataLink(String dataLink) {
        this.dataLink = dataLink;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }
}
