/*
 * Decides whether a URL's response is present and still fresh in an on-disk cache whose root
 * directory comes from FileUtil.getRootFile. existsInCache resolves that root and hands off to
 * verifyCache. verifyCache looks for a header file named after DigestUtil.hashUtf8 of the URL. If
 * the header holds a non-empty Location, verifyCache recurses on that URL; otherwise it needs the
 * body file or a preload file. Freshness compares getRequestAge, the time since the stored
 * request_time, with getMaxAge, the stored Cache-Control max-age clamped to between one hour and
 * one day.
 */
package com.pelderix.ads;

import android.content.Context;
import android.text.TextUtils;

import com.aiming.mdt.sdk.util.FileUtil;

import java.io.File;

public final class CacheVerifier {
    private static int stateCounter = 1;
    private static int stepCounter;

    /**
     * Both branches return the verifyCache result for the context's root cache directory.
     */
    public static boolean existsInCache(Context context, String url) {
        int i = stepCounter + 24 - 1;
        stateCounter = i % 128;
        boolean verifyCache;
        if ((i % 2 == 0 ? 30 : 34) != 30) {
            verifyCache = verifyCache(FileUtil.getRootFile(context), url);
        } else {
            verifyCache = verifyCache(FileUtil.getRootFile(context), url);
            int fault = 21 / 0;
        }
        int i2 = stateCounter + 22 - 1;
        stepCounter = i2 % 128;
        int i3 = i2 % 2;
        return verifyCache;
    }

    /**
     * Any exception from hashing or reading header files is logged and reported as a miss, so
     * callers see only true or false.
     */
    public static boolean verifyCache(File rootFile, String url) {
        boolean z = false;
        boolean redirected = false;
        boolean redirectCached = false;
        boolean cacheFilesFound = false;
        try {
            // All files for one URL share this hash as their name: the header with a "-header"
            // suffix, the body under the bare hash, and a copy with a "-preload" suffix.
            String hashed = DigestUtil.hashUtf8(url);
            File headerFile = new File(rootFile, hashed.concat("-header"));
            // Without a header file nothing is known about the entry, so it is a miss whatever
            // body files exist.
            if (!headerFile.exists()) {
                int i = stepCounter + 3;
                stateCounter = i % 128;
                return false;
            }
            String location = FileUtil.readStringFromFile(headerFile, "Location");
            if (TextUtils.isEmpty(location)) {
                File cacheFile = new File(rootFile, hashed);
                File preloadFile = new File(rootFile, hashed.concat("-preload"));
                // Either the body or the preload copy counts as present, and all three files are
                // touched even if only one of them exists.
                if (cacheFile.exists() || preloadFile.exists()) {
                    FileUtil.updateFileTime(headerFile);
                    FileUtil.updateFileTime(cacheFile);
                    FileUtil.updateFileTime(preloadFile);
                    cacheFilesFound = true;
                    // An entry is fresh only while its age is strictly below max-age; for example,
                    // a request stored two hours ago with max-age=3600 gives 7,200,000 >=
                    // 3,600,000, so the result is false.
                    z = getRequestAge(headerFile) < getMaxAge(headerFile);
                }
            } else {
                // The header redirects to another URL; check that one instead.
                redirected = true;
                redirectCached = verifyCache(rootFile, location);
            }
        } catch (Exception e) {
            AdLog.error("verifyExistCache error : " + url, e);
            return false;
        }
        // A redirected entry takes its answer wholly from its target; its own body files are never
        // checked.
        if (redirected) {
            int i = stateCounter + 21;
            stepCounter = i % 128;
            if (i % 2 != 0) {
                ((CacheVerifier) null).baseHashCode();
            }
            return redirectCached;
        }
        // A header with neither a body nor a preload file is treated as a miss.
        if (!cacheFilesFound) {
            int i = stateCounter + 63;
            stepCounter = i % 128;
            int i2 = i % 2;
            int i3 = stepCounter + 123;
            stateCounter = i3 % 128;
            if (i3 % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            return false;
        }
        if (!z) {
            int i = stateCounter + 113;
            stepCounter = i % 128;
            int i2 = i % 2;
        } else {
            int i = stepCounter + 93;
            stateCounter = i % 128;
            int i2 = i % 2;
        }
        int i4 = stateCounter + 29;
        stepCounter = i4 % 128;
        int i5 = i4 % 2;
        return z;
    }

    /**
     * A missing request_time gives age 0, which is below any clamped max-age, so the entry counts
     * as fresh. A non-numeric value makes Long.valueOf throw, and verifyCache turns that into a
     * miss.
     */
    private static long getRequestAge(File requestHeaderFile) throws Exception {
        int i = stateCounter + 75;
        stepCounter = i % 128;
        int i1 = i % 2;
        String head = FileUtil.readStringFromFile(requestHeaderFile, "request_time");
        if (TextUtils.isEmpty(head)) {
            int i2 = stateCounter + 117;
            stepCounter = i2 % 128;
            return 0L;
        }
        long age = System.currentTimeMillis() - Long.valueOf(head);
        int i3 = stepCounter + 115;
        stateCounter = i3 % 128;
        if (i3 % 2 == 0) {
            int fault = 77 / 0;
        }
        return age;
    }

    /**
     * Reads max-age seconds from the stored Cache-Control value and converts them to milliseconds.
     */
    private static long getMaxAge(File headerFile) throws Exception {
        int i = stepCounter + 45;
        stateCounter = i % 128;
        long j;
        if (i % 2 == 0) {
            j = 1L;
        } else {
            j = 0L;
        }
        String head = FileUtil.readStringFromFile(headerFile, "Cache-Control");
        if (!TextUtils.isEmpty(head) && head.contains("max-age")) {
            // Each comma-separated directive that contains max-age is parsed from the text after
            // '='. If several match, the last one wins, so "public, max-age=600" gives 600,000 ms.
            String[] parts = head.split(",");
            int length = parts.length;
            int i2 = stateCounter + 82 - 1;
            stepCounter = i2 % 128;
            int i3 = i2 % 2;
            for (int index = 0; index < length; index++) {
                int i4 = stateCounter + 9;
                stepCounter = i4 % 128;
                String part = parts[index];
                if (i4 % 2 != 0) {
                    boolean contains = part.contains("max-age");
                    int fault = 57 / 0;
                    if (!contains) {
                        continue;
                    }
                } else if (!part.contains("max-age")) {
                    continue;
                }
                int i5 = stateCounter + 63;
                stepCounter = i5 % 128;
                j = Long.valueOf(part.split("=")[1]) * 1000L;
            }
        }
        // Clamp to between one hour and one day.
        if (j > 86400000L) {
            int i8 = stepCounter + 119;
            stateCounter = i8 % 128;
            int i9 = i8 % 2;
            return 86400000L;
        }
        // The 600,000 ms example is raised to 3,600,000 here. A header with no max-age leaves j at
        // 0 or 1, which is also raised to one hour.
        if (j < 3600000L) {
            int i10 = stateCounter + 109;
            stepCounter = i10 % 128;
            if (i10 % 2 != 0) {
                int length = ((Object[]) null).length;
            }
            return 3600000L;
        }
        int i11 = stateCounter + 41;
        stepCounter = i11 % 128;
        int i12 = i11 % 2;
        return j;
    }

    /**
     * Returns Object's identity-based hash code.
     */
    private int baseHashCode() {
        return super.hashCode();
    }
}
