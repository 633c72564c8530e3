package net.telretec.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import net.telretec.activities.file_cleanser.AppUtil.ChildFileChecked;
import net.telretec.activities.file_cleanser.AppUtil.FileSeparator;

public class FileUtil {
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    /**
     * Files of more than 50 MB that fit no other category count as big files.
     */
    private static final long BIG_FILE_SIZE = 50L * 1024 * 1024;

    /**
     * Progress text such as "1.25MB/10.50MB".
     */
    public static String getDownloadPerSize(long soFar, long total) {
        return InfoUtil.formatSize(soFar) + "/" + InfoUtil.formatSize(total);
    }

    /**
     * Opens the system installer for the APK. From Android N on the file is handed over through
     * the app's "&lt;package&gt;.share" FileProvider, as openBookFile in AppCenterPgFragment does.
     */
    public static void installApp(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start from a non-activity context such as a service or the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a provider declared in the manifest and the file must lie
            // under a path it exposes, or getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".share", file);
            // Without the read grant the installer cannot open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, APK_MIME_TYPE);
        context.startActivity(intent);
    }

    /**
     * Installs through "pm install -r" run as root, on an io thread. Emits true when pm reports
     * success and false otherwise, including when su is missing or refused.
     */
    public static Observable<Boolean> installOnRootPhone(final String path) {
        // fromCallable runs nothing until subscribed, and runs again for each subscriber.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Process process = null;
                try {
                    process = Runtime.getRuntime().exec("su");
                    DataOutputStream os = new DataOutputStream(process.getOutputStream());
                    // -r replaces an installed app of the same package and keeps its data.
                    os.writeBytes("pm install -r \"" + path + "\"\n");
                    os.writeBytes("exit\n");
                    os.flush();
                    // exit without an argument ends the shell with pm's status, so 0 here means pm
                    // succeeded.
                    return process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    return false;
                } finally {
                    if (process != null) {
                        // Destroying in finally also ends a shell left waiting when a write
                        // failed.
                        process.destroy();
                    }
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    public static void unInstallApp(Context context, String packageName) {
        // Opens the system uninstall dialog; the user still has to confirm.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles gives null for an unreadable folder; its contents then stay and the folder
            // itself cannot be deleted.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first, since File.delete removes a folder only when it is empty.
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    /**
     * Names (not full paths) of the files in the folder that the filter accepts; an empty list for
     * a missing folder.
     */
    public static List<String> getFilePathsByFile(File dir, FilenameFilter filter) {
        List<String> names = new ArrayList<>();
        // list gives null when the folder is missing or cannot be read, hence the check.
        String[] list = dir.list(filter);
        if (list != null) {
            for (String name : list) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Writes content as UTF-8 to dir/name, creating the folder and replacing an older file.
     */
    public static void writeFileToLocal(String dir, String name, String content) {
        File folder = new File(dir);
        if (!folder.exists()) {
            // A failed mkdirs shows up as the FileNotFoundException below, which is printed and
            // dropped, so callers get no sign of it.
            folder.mkdirs();
        }
        Writer writer = null;
        try {
            // FileOutputStream without append truncates an existing file before writing.
            writer = new OutputStreamWriter(new FileOutputStream(new File(folder, name)), "UTF-8");
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Walks the folder at path and everything below it, and sorts each file into the separator:
     * names ending in .apk are apk files, .log log files, .tmp or .temp tmp files; any other file
     * inside a folder named "cache" or ".cache" is a cache file, and any other file over 50 MB a
     * big file. Files of none of these kinds are left out. Unreadable folders are skipped.
     */
    public static void traverseFolder(String path, FileSeparator fileSeparator) {
        traverseFolder(new File(path), false, fileSeparator);
    }

    private static void traverseFolder(File folder, boolean inCache, FileSeparator fileSeparator) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lower-cased with Locale.US so "FILE.APK" matches and a Turkish default locale does
            // not turn "I" into a dotless i.
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isDirectory()) {
                // inCache carries down, so files at any depth below a cache folder count as cache
                // files.
                traverseFolder(file, inCache || name.equals("cache") || name.equals(".cache"), fileSeparator);
            } else if (name.endsWith(".apk")) {
                fileSeparator.getApkFiles().add(new ChildFileChecked(file));
            } else if (name.endsWith(".log")) {
                fileSeparator.getLogFiles().add(new ChildFileChecked(file));
            } else if (name.endsWith(".tmp") || name.endsWith(".temp")) {
                fileSeparator.getTmpFiles().add(new ChildFileChecked(file));
            } else if (inCache) {
                fileSeparator.getCacheFiles().add(new ChildFileChecked(file));
            } else if (file.length() > BIG_FILE_SIZE) {
                fileSeparator.getBigFiles().add(new ChildFileChecked(file));
            }
        }
    }
}
