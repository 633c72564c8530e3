/*
 * Mutable holder for one app shown in the virus scan list and report. VirusMainFragment fills the
 * name, icon url, seller, appId and the extracted scan url. VirusReportView.updateItem reads back
 * the name, scan date and the detected and total counts. link, id and scandate stay null until
 * their setters are called.
 */
package net.telretec.activities.virus_total.virus_util;

public class InstalledAppInfo {
    private String appname;
    /**
     * Both counts are zero until their setters run, so a report built from this object alone shows
     * "Detected: 0 Total: 0".
     */
    private int detected = 0;
    private int total = 0;
    private String link;
    private String id;
    private String scandate;
    private String url;
    private String iconurl;
    private String seller;
    private String appId;


    public void setSeller(String seller) {
        this.seller = seller;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setDetected(int detected) {
        this.detected = detected;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setScandate(String scandate) {
        this.scandate = scandate;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getSeller() {
        return seller;
    }

    public String getAppname() {

        return appname;
    }

    public int getDetected() {
        return detected;
    }

    public int getTotal() {
        return total;
    }

    public String getLink() {
        return link;
    }

    public String getId() {
        return id;
    }

    public String getScandate() {
        return scandate;
    }

    public String getUrl() {
        return url;
    }

    public String getIconurl() {
        return iconurl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
