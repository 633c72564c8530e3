/*
 * Returns an image's bytes to a callback, reading them from the cache file when CacheVerifier
 * reports the URL as cached and otherwise downloading the file through CacheDownloader inside a
 * task handed to LoadExecutor. loadImage is the entry point, and readCachedBytes and downloadImage
 * are its two branches. Each outcome shown here, including a failure to schedule or run the
 * download, is reported through Callback2 rather than thrown.
 */
package com.pelderix.ads;

import android.content.Context;

import com.aiming.mdt.sdk.shell.LoadExecutor;
import com.aiming.mdt.sdk.util.FileUtil;
import com.aiming.mdt.sdk.util.IOUtil;

import java.io.File;

public class ImageLoader {


    /**
     * Receives either the image bytes or an error message; callers may pass null, and then nothing
     * is reported.
     */
    public interface Callback2 {
        void onError(String s);

        void onSuccess(byte[] bytes);
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    private static final ImageLoader INSTANCE = new ImageLoader();

    /**
     * Returns null when the URL is not cached, which loadImage takes as the signal to download.
     */
    private byte[] readCachedBytes(Context context, String url) {
        byte[] bytes = null;
        if (CacheVerifier.existsInCache(context, url)) {
            bytes = IOUtil.toBytes(FileUtil.getCacheFile(context, url));
        }
        return bytes;
    }

    private void downloadImage(final Context context, final String url, final Callback2 callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // The download is stored under the root file directory, named by a UTF-8 hash
                    // of the URL.
                    File file = CacheDownloader.getInstance().fetchFile(url, FileUtil.getRootFile(context), DigestUtil.hashUtf8(url));
                    if (callback == null) return;

                    if (file != null) {
                        callback.onSuccess(IOUtil.toBytes(file));
                        return;
                    }
                    // A null file from the downloader counts as a failed download.
                    callback.onError("download img response error");
                } catch (Exception e) {
                    AdLog.debug("cl " + e.toString());
                    if (callback != null) {
                        callback.onError(String.format("response error %s", e.toString()));
                    }
                }
            }
        };
        try {
            LoadExecutor.execute(task);
        } catch (Exception e) {
            AdLog.debug("load execute error " + e.toString());
            if (callback != null) {
                callback.onError("execute error");
            }
        }
    }

    /**
     * A cache hit calls onSuccess before this method returns, while a download reports later from
     * the scheduled task.
     */
    public void loadImage(Context context, String url, Callback2 callback2) {
        byte[] bytes = readCachedBytes(context, url);
        if (bytes == null) {
            try {
                downloadImage(context, url, callback2);
            } catch (Throwable t) {
                if (callback2 != null) callback2.onError(t.getMessage());
                AdLog.error("load Bitmap error", t);
            }
        } else {
            if (callback2 != null) callback2.onSuccess(bytes);
        }
    }

}
