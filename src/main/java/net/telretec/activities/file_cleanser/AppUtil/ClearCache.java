package net.telretec.activities.file_cleanser.AppUtil;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import net.telretec.util.FileUtil;
import net.telretec.util.InfoUtil;

/**
 * The app's own cache: its internal cache folder and, when external storage is mounted, its
 * external cache folder.
 */
public class ClearCache {

    /**
     * Size of the app's cache as text such as "1.25MB", or null when the cache is empty.
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        // The external cache folder is read only when storage is mounted. getFolderSize and
        // deleteChildren also accept null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        // An empty cache gives null instead of a size text, so callers can tell it apart.
        if (size == 0) {
            return null;
        }
        return InfoUtil.formatSize(size);
    }

    /**
     * Deletes everything in the app's cache folders; the folders themselves stay.
     */
    public static void clearAllCache(Context context) {
        deleteChildren(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteChildren(context.getExternalCacheDir());
        }
    }

    private static void deleteChildren(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        // listFiles returns null on an I/O error or when dir is not a folder. In that case nothing
        // is deleted.
        if (children != null) {
            for (File child : children) {
                FileUtil.deleteFile(child);
            }
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // A plain file counts by its length. A folder counts by the sum of its contents,
        // recursively.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
