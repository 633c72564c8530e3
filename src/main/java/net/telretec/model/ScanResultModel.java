package net.telretec.model;

import java.util.Map;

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
    /**
     * Each engine's verdict by engine name, in the order of the answer.
     */
    private Map<String, Scan> scans;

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

    public Map<String, Scan> getScans() {
        return scans;
    }

    /**
     * One engine's verdict on the link, such as "clean site", "unrated site" or "malicious site".
     */
    public static class Scan {
        private String result;

        public String getResult() {
            return result;
        }
    }
}
