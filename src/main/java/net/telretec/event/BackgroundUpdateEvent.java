/*
 * Holds one background update notice: a file name, a detail text and an int flag named ifForce.
 * All three are set by the constructor and can be replaced through the setters.
 */
package net.telretec.event;

public class BackgroundUpdateEvent {
    private String detail;
    private String fileName;//文件在手机中的名字
    private int ifForce;

    /**
     * The argument order differs from the field order: file name first, then detail, then the
     * flag.
     */
    public BackgroundUpdateEvent(String fileName,String detail, int ifForce) {
        this.detail = detail;
        this.ifForce = ifForce;
        this.fileName = fileName;
    }

    public String getDetail() {
        return detail;
    }

    public String getFileName() {
        return fileName;
    }

    public int getIfForce() {
        return ifForce;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setIfForce(int ifForce) {
        this.ifForce = ifForce;
    }
}
