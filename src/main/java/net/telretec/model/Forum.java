package net.telretec.model;

/**
 * A forum topic: the board of one app (appid), or a hot board.
 */
public class Forum {

    /**
     * fid is numeric, while appid stays a string, as in Barrage.
     */
    private int fid;
    private String name;
    private String icon;
    private String appid;
    private boolean hot;

    public int getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getAppid() {
        return appid;
    }

    public boolean isHot() {
        return hot;
    }
}
