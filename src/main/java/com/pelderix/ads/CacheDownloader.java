/*
 * Downloads a URL into a cache directory through one shared instance, and uses saved response
 * headers to make conditional requests. downloadFile first checks for free space. It then sends
 * If-None-Match or If-Modified-Since from the header file that FileUtil.getHeaderFile gives for
 * the URL. It follows 301/302/303/307 redirects by calling fetchFile again with the hashed
 * redirect URL as the file name. A 200 body goes to a temporary file named fileName plus "cache",
 * is checked against Content-Length, is renamed to fileName, and selected headers are saved as
 * JSON next to it.
 */
package com.pelderix.ads;

import android.text.TextUtils;

import com.aiming.mdt.sdk.util.Constants;
import com.aiming.mdt.sdk.util.FileUtil;
import com.aiming.mdt.sdk.util.IOUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class CacheDownloader {
    private static final CacheDownloader INSTANCE = new CacheDownloader();

    private CacheDownloader() {
    }

    /**
     * Each argument may be null or name a missing file and is then skipped, so callers pass null
     * for paths they have nothing to clean up for.
     */
    private void deleteCacheFiles(File file, File file2, File file3) {
        if (file != null && file.exists()) {
            file.delete();
        }
        if (file2 != null && file2.exists()) {
            file2.delete();
        }
        if (file3 != null && file3.exists()) {
            file3.delete();
        }
    }

    /**
     * Nothing is written when map is null or empty, so any earlier header file for the URL is left
     * as it was in that case.
     */
    private void writeHeaderFile(File cacheDir, String url, Map<String, List<String>> map) throws Exception {
        if (map == null || map.isEmpty()) {
            return;
        }
        String hashUtf8 = DigestUtil.hashUtf8(url);
        File headerFile = new File(cacheDir, hashUtf8.concat("-header"));
        // An earlier non-empty header file is removed before the new JSON replaces it.
        if (headerFile.length() > 0) {
            headerFile.delete();
        }
        JSONObject jSONObject = new JSONObject();
        String[] strArr = Constants.HEADERS;
        // Only names listed in Constants.HEADERS that appear in the response are kept.
        for (int i = 0; i < strArr.length; i++) {
            String key = strArr[i];
            if (!map.containsKey(key)) {
                continue;
            }
            // only the first value, without its parameters
            jSONObject.put(key, map.get(key).get(0).split(";")[0].trim());
        }
        // The wall-clock time in milliseconds is stored as a string and is added even when no
        // listed header matched.
        jSONObject.put("request_time", String.valueOf(System.currentTimeMillis()));
        IOUtil.writeToFile(jSONObject.toString().getBytes(Charset.forName("utf-8")), headerFile);
    }

    /**
     * The instance is built when the class loads and keeps no per-download state.
     */
    public static CacheDownloader getInstance() {
        return INSTANCE;
    }

    // checks that the directory has room by reserving a temporary file of the required size
    private boolean checkFreeSpace(File cacheDir, String fileName) {
        File probeFile = null;
        try {
            // More than 500 KiB (512000 bytes) must be usable, otherwise the method returns false
            // before creating any file.
            if (cacheDir.getUsableSpace() <= 500 * 1024) {
                return false;
            }
            probeFile = new File(cacheDir, String.format("%scache", fileName));
            RandomAccessFile randomAccessFile = new RandomAccessFile(probeFile, "rw");
            randomAccessFile.setLength(500 * 1024);
            randomAccessFile.close();
            return true;
        } catch (Exception e) {
            AdLog.log("check file size error", e);
            return false;
        } finally {
            // The probe is removed whether setLength succeeded or threw, so the check leaves no
            // file behind.
            if (probeFile != null && probeFile.exists()) {
                probeFile.delete();
            }
        }
    }

    /**
     * A string that cannot be parsed throws before the space check or any network access.
     */
    public File fetchFile(String url, File cacheDir, String fileName) throws MalformedURLException {
        return downloadFile(new URL(url), cacheDir, fileName);
    }

    /**
     * Returns null on any failure. cacheDir is the cache directory and fileName is the stored file
     * name.
     */
    public File downloadFile(URL url, File cacheDir, String fileName) {
        if (!checkFreeSpace(cacheDir, fileName)) {
            AdLog.log("no more space");
            return null;
        }
        HttpURLConnection httpURLConnection = null;
        File targetFile = null;
        File cacheFile = null;
        int responseCode = 0;
        try {
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(30000);
            httpURLConnection.setReadTimeout(600000);
            httpURLConnection.setUseCaches(true);
            // With automatic redirects off, each hop comes back here so its headers can be saved
            // and its target cached under its own name.
            httpURLConnection.setInstanceFollowRedirects(false);
            File headerFile = FileUtil.getHeaderFile(cacheDir, url.toString());
            if (headerFile.exists()) {
                // conditional request from the stored headers: ETag first, else Last-Modified
                String eTag = FileUtil.readStringFromFile(headerFile, "ETag");
                // ETag takes priority, and Last-Modified is consulted only when no ETag was
                // stored.
                if (!TextUtils.isEmpty(eTag)) {
                    httpURLConnection.setRequestProperty("If-None-Match", eTag);
                } else {
                    String lastModified = FileUtil.readStringFromFile(headerFile, "Last-Modified");
                    if (!TextUtils.isEmpty(lastModified)) {
                        httpURLConnection.setRequestProperty("If-Modified-Since", lastModified);
                    }
                }
            }
            httpURLConnection.connect();
            responseCode = httpURLConnection.getResponseCode();
            if (responseCode != 200) {
                switch (responseCode) {
                    case 301:
                    case 302:
                    case 303:
                    case 307:
                        AdLog.log("url:" + url.toString());
                        String headerField = new URL(url, httpURLConnection.getHeaderField("Location")).toString();
                        AdLog.log("redirect code:" + responseCode);
                        AdLog.log("redirectUrl:" + headerField);
                        writeHeaderFile(cacheDir, url.toString(), httpURLConnection.getHeaderFields());
                        // The recursive call stores the body under the hash of the redirect URL,
                        // not under the caller's fileName.
                        return fetchFile(headerField, cacheDir, DigestUtil.hashUtf8(headerField));
                    case 304:
                        // A 304 returns the existing file only if CacheVerifier accepts the cache
                        // for this URL.
                        if (CacheVerifier.verifyCache(cacheDir, url.toString())) {
                            return new File(cacheDir, fileName);
                        }
                        AdLog.log("download file error while update from server response code :" + responseCode);
                        // Removing the header file makes the next request for this URL
                        // unconditional.
                        deleteCacheFiles(null, null, new File(cacheDir, DigestUtil.hashUtf8(url.toString()).concat("-header")));
                        return null;
                    default:
                        AdLog.log(String.format(Locale.getDefault(), "Http response error code:%d info:%s url:%s",
                                Integer.valueOf(responseCode), httpURLConnection.getHeaderFields().toString(),
                                url.toString()));
                        return null;
                }
            }
            // The target, preload and temporary files are cleared before writing, so no stale copy
            // survives a new 200 body.
            targetFile = new File(cacheDir, fileName);
            if (targetFile.exists()) {
                targetFile.delete();
            }
            File preloadFile = new File(cacheDir, fileName.concat("-preload"));
            if (preloadFile.exists()) {
                preloadFile.delete();
            }
            cacheFile = new File(cacheDir, fileName.concat("cache"));
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            IOUtil.writeToFile(httpURLConnection.getInputStream(), cacheFile);
            IOUtil.close(httpURLConnection.getInputStream());
            int contentLength = httpURLConnection.getContentLength();
            // A Content-Length of -1 means the length is unknown, and then any size is accepted.
            // Example: if 1000 bytes are declared but 800 are written, the temporary and header
            // files are deleted and null is returned.
            if (contentLength != -1 && cacheFile.length() != contentLength) {
                AdLog.log("download file write error url :" + url);
                deleteCacheFiles(null, cacheFile, new File(cacheDir, DigestUtil.hashUtf8(url.toString()).concat("-header")));
                return null;
            }
            cacheFile.renameTo(targetFile);
            // Headers are saved only after the body has been moved to its final name.
            writeHeaderFile(cacheDir, url.toString(), httpURLConnection.getHeaderFields());
            return targetFile;
        } catch (Exception e) {
            AdLog.log("download file exception ", e);
            // The target, temporary and header files are all removed, so a failed download leaves
            // nothing for a later conditional request to rely on.
            deleteCacheFiles(targetFile, cacheFile, new File(cacheDir, DigestUtil.hashUtf8(url.toString()).concat("-header")));
            return null;
        } finally {
            // The body stream is closed again only for a 200 response, the one case in which it
            // was read.
            if (httpURLConnection != null && responseCode == 200) {
                try {
                    IOUtil.close(httpURLConnection.getInputStream());
                } catch (IOException e) {
                    AdLog.log("download close inputStream error : ", e);
                }
            }
            IOUtil.close(httpURLConnection);
        }
    }
}
