package net.telretec.model;

/**
 * A virus scan report: positives of total engines found the file harmful.
 */
public class ScanResultModel {

    private String name;
    private String scan_id;
    private String permalink;
    private String scan_date;
    private int positives;
    private int total;

    public String getName() {
        return name;
    }

    public String getScan_id() {
        return scan_id;
    }

    public String getPermalink() {
        return permalink;
    }

    public String getScan_date() {
        return scan_date;
    }

    public int getPositives() {
        return positives;
    }

    public int getTotal() {
        return total;
    }
}
