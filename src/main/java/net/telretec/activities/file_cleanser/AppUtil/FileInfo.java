package net.telretec.activities.file_cleanser.AppUtil;

import java.util.List;

/**
 * One row of FileRecyclerView: its title, the size text it shows ("Default" while the size is
 * still being computed), its category code and its files. The app cache row has no file list;
 * whether it is to be cleared is kept in cacheBool, which starts true like its checkbox.
 */
public class FileInfo {
    private String filename;
    /**
     * Size text shown on the row. setRam replaces it once the size is known.
     */
    private String ram;
    private int fileType;
    /**
     * Null for the app cache row, so callers check it before reading.
     */
    private List<ChildFileChecked> fileList;
    private boolean cacheBool = true;

    public FileInfo(String filename, String ram) {
        this.filename = filename;
        this.ram = ram;
    }

    public String getFilename() {
        return filename;
    }

    public String getRam() {
        return ram;
    }

    public void setRam(String ram) {
        this.ram = ram;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public List<ChildFileChecked> getFileList() {
        return fileList;
    }

    public void setFileList(List<ChildFileChecked> fileList) {
        this.fileList = fileList;
    }

    public boolean isCacheBool() {
        return cacheBool;
    }

    public void setCacheBool(boolean cacheBool) {
        this.cacheBool = cacheBool;
    }
}
