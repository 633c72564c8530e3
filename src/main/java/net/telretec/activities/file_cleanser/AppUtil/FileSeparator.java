package net.telretec.activities.file_cleanser.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The files FileUtil.traverseFolder sorted into the five categories cache, tmp, log, apk and big,
 * with the size of each category in megabytes (1024 × 1024 bytes).
 */
public class FileSeparator {
    /**
     * A float, so the division in getRam keeps fractions.
     */
    private static final float MB = 1048576;

    private List<ChildFileChecked> cacheFiles = new ArrayList<>();
    private List<ChildFileChecked> tmpFiles = new ArrayList<>();
    private List<ChildFileChecked> logFiles = new ArrayList<>();
    private List<ChildFileChecked> apkFiles = new ArrayList<>();
    private List<ChildFileChecked> bigFiles = new ArrayList<>();

    public List<ChildFileChecked> getCacheFiles() {
        return cacheFiles;
    }

    public List<ChildFileChecked> getTmpFiles() {
        return tmpFiles;
    }

    public List<ChildFileChecked> getLogFiles() {
        return logFiles;
    }

    public List<ChildFileChecked> getApkFiles() {
        return apkFiles;
    }

    public List<ChildFileChecked> getBigFiles() {
        return bigFiles;
    }

    public float getCacheFilesRam() {
        return getRam(cacheFiles);
    }

    public float getTmpFilesRam() {
        return getRam(tmpFiles);
    }

    public float getLogFilesRam() {
        return getRam(logFiles);
    }

    public float getApkFilesRam() {
        return getRam(apkFiles);
    }

    public float getBigFilesRam() {
        return getRam(bigFiles);
    }

    /**
     * Size of all five categories together, in megabytes.
     */
    public float getTotalSaveFilesRam() {
        return getCacheFilesRam() + getTmpFilesRam() + getLogFilesRam() + getApkFilesRam() + getBigFilesRam();
    }

    private float getRam(List<ChildFileChecked> files) {
        long size = 0;
        for (ChildFileChecked file : files) {
            size += file.getFile().length();
        }
        // Example: 3,670,016 bytes / 1,048,576 = 3.5 MB. A file deleted since the scan adds 0,
        // because length() of a missing file is 0.
        return size / MB;
    }
}
