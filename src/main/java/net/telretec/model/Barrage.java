package net.telretec.model;

/**
 * One bullet comment on the home pages: its text and author, and the app, forum and post
 * it points at (fid and post_id are 0 when it points at no post).
 */
public class Barrage {

    private String content;
    private String avatar;
    private int avatar_id;
    private int sex;
    private String country;
    private String icon;
    private String appid;
    private int fid;
    private long post_id;

    public String getContent() {
        return content;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getAvatar_id() {
        return avatar_id;
    }

    public int getSex() {
        return sex;
    }

    public String getCountry() {
        return country;
    }

    public String getIcon() {
        return icon;
    }

    public String getAppid() {
        return appid;
    }

    public int getFid() {
        return fid;
    }

    public long getPost_id() {
        return post_id;
    }
}
