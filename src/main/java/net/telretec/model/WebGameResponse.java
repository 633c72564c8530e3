package net.telretec.model;

/**
 * An H5 game: its name, icon and page url.
 */
public class WebGameResponse {

    private String name;
    private String icon;
    private String url;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
