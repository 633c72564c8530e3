/*
 * Holds one progress update for a task: a percent, the size reached so far as text, an int id, a
 * status code, an app id, and either a file type or an isData flag. The two constructors differ
 * only in their last argument, so passing a String picks the file type form and a boolean picks
 * the isData form. Every field can be changed later through its setter.
 */
package net.telretec.event;

public class ProgressEvent {
    /**
     * Stored as given; nothing clamps it to the range 0 to 100.
     */
    private int percent;
    private int id;
    private int status;
    /**
     * Kept as text rather than a number, so receivers show it without converting.
     */
    private String sofarSize;
    private String appId;
    private String fileType;
    private boolean isData;

    /**
     * Leaves isData false.
     */
    public ProgressEvent(int percent, String sofarSize, int id, int status, String appId, String fileType) {
        this.percent = percent;
        this.id = id;
        this.status = status;
        this.sofarSize = sofarSize;
        this.appId = appId;
        this.fileType = fileType;
    }

    /**
     * Leaves fileType null, so receivers using this form should read isData instead.
     */
    public ProgressEvent(int percent, String sofarSize, int id, int status, String appId, boolean isData) {
        this.percent = percent;
        this.id = id;
        this.status = status;
        this.sofarSize = sofarSize;
        this.appId = appId;
        this.isData = isData;
    }

    public String getAppId() {
        return appId;
    }

    public String getFileType() {
        return fileType;
    }

    public int getId() {
        return id;
    }

    public int getPercent() {
        return percent;
    }

    public String getSofarSize() {
        return sofarSize;
    }

    public int getStatus() {
        return status;
    }

    public boolean isData() {
        return isData;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setData(boolean data) {
        isData = data;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setSofarSize(String sofarSize) {
        this.sofarSize = sofarSize;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
