package net.telretec.model;

import java.util.List;

/**
 * A video of the video channel. createtime is in seconds; is_download is 1 when the url
 * is an app to download.
 */
public class VideoResponse {

    private int id;
    private String title;
    private String url;
    private String cover;
    private List<String> images;
    private String producer;
    private int playnum;
    private long createtime;
    private int is_download;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public List<String> getImages() {
        return images;
    }

    public String getProducer() {
        return producer;
    }

    public int getPlaynum() {
        return playnum;
    }

    public long getCreatetime() {
        return createtime;
    }

    public int getIs_download() {
        return is_download;
    }

    public void setIs_download(int is_download) {
        this.is_download = is_download;
    }
}
