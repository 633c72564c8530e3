/*
 * Picks, once per instance, the media file whose shape and size best match the device screen.
 * getBestMediaFile reads the screen size through initializeScreenDimensions, which fills two
 * fields that calculateFitness then reads, so it must run before any scoring. Files with a null
 * value are removed from the shared list for good. The lowest score wins, and the winner is cached
 * and returned on later calls.
 */
package com.tornerel.ads.exchange.inner.vast.model;

import android.content.Context;
import android.content.res.Resources;
import android.view.WindowManager;

import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.List;

public class MediaFiles {

    /**
     * These weights make an aspect-ratio mismatch count more than an area mismatch: 70 versus 30
     * per unit of absolute natural log.
     */
    private final double ASPECT_RATIO_WEIGHT = 70;
    private final double AREA_WEIGHT = 30;

    @SerializedName("MediaFile")
    private List<MediaFile> MediaFile;
    private double mScreenAspectRatio;
    private int mScreenAreaDp;
    private MediaFile mBestMediaFile;

    public List<MediaFile> getMediaFile() {
        return MediaFile;
    }

    public void setMediaFile(List<MediaFile> mediaFile) {
        this.MediaFile = mediaFile;
    }

    /**
     * Synchronized so the scan and the cache write happen once even with concurrent callers; once
     * a winner is set, the context is not read again.
     */
    public synchronized MediaFile getBestMediaFile(Context context) {
        if (mBestMediaFile != null) {
            return mBestMediaFile;
        }
        if (MediaFile == null) {
            return null;
        }
        double minimumFitness = Double.POSITIVE_INFINITY;
        initializeScreenDimensions(context);
        Iterator<MediaFile> iterator = MediaFile.iterator();
        while (iterator.hasNext()) {
            MediaFile mediaFile = iterator.next();
            if (mediaFile.getValue() == null) {
                iterator.remove();
                continue;
            }
            Integer actualMediaFileWidth = mediaFile.getWidth();
            Integer actualMediaFileHeight = mediaFile.getHeight();
            // Files with a zero or negative side stay in the list but are not scored, since the
            // log of a zero or negative ratio is undefined.
            if (actualMediaFileWidth <= 0 || actualMediaFileHeight <= 0) continue;

            double fitness = calculateFitness(actualMediaFileWidth, actualMediaFileHeight);
            // The strict comparison keeps the earliest of equally fit files.
            if (fitness < minimumFitness) {
                minimumFitness = fitness;
                mBestMediaFile = mediaFile;
            }
        }
        // Fall back to the first remaining file when none has usable dimensions
        if (mBestMediaFile == null && !MediaFile.isEmpty()) {
            mBestMediaFile = MediaFile.get(0);
        }
        return mBestMediaFile;
    }

    /**
     * Sums weighted absolute logs, so being twice too large costs the same as being half as large.
     * The file's raw width and height are compared with the screen area in dp. On a 640x360 dp
     * screen, a 1280x720 file scores 70*0 + 30*ln(4), about 41.6, while a 640x360 file scores 0.
     */
    private double calculateFitness(int width, int height) {
        double actualAspectRatio = (double) width / (double) height;
        double aspectRatioRatio = actualAspectRatio / mScreenAspectRatio;
        double absoluteLogAspectRatioRatio = Math.abs(Math.log(aspectRatioRatio));

        int actualArea = width * height;
        double areaRatio = (double) actualArea / (double) mScreenAreaDp;
        double absoluteLogAreaRatio = Math.abs(Math.log(areaRatio));

        double fitness = ASPECT_RATIO_WEIGHT * absoluteLogAspectRatioRatio
                + AREA_WEIGHT * absoluteLogAreaRatio;
        return fitness;
    }

    private void initializeScreenDimensions(Context context) {
        WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        Resources resources = context.getResources();
        float density = resources.getDisplayMetrics().density;
        // A non-positive density falls back to 1, so the dp area is never divided by zero or made
        // negative.
        if (density <= 0) {
            density = 1.0f;
        }

        // The longer side is treated as the width so the result does not depend on the current
        // orientation.
        int screenWidthForCalc = Math.max(screenWidth, screenHeight);
        int screenHeightForCalc = Math.min(screenWidth, screenHeight);
        mScreenAspectRatio = (double) screenWidthForCalc / (double) screenHeightForCalc;
        mScreenAreaDp = (int) (screenWidthForCalc / density * (screenHeightForCalc / density));
    }
}
