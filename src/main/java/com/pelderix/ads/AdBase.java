/*
 * Holds the shared state of one ad unit: a load state code, a timeout flag, a source type, a
 * placement id and a start time. reportEvent sends events with the time elapsed since that start.
 * Subclasses supply the ad unit id used in logs and reports, and reset clears the flag and the
 * state before a new load.
 */
package com.pelderix.ads;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AdBase {

    protected AtomicBoolean timedOut = new AtomicBoolean(false);
    /**
     * 0 after reset, 1 after markLoaded and 2 after markLoading; isLoaded and canShow each test
     * one of these codes.
     */
    protected int loadState = 0;
    private int sourceType = -1;
    private long startTime = 0L;
    private String placementId;

    public AdBase() {
    }

    public abstract String getAdUnit();

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void reportEvent(Context context, String eventType, int code, String message, int status) {
        // Elapsed time is now minus startTime; for example, a start of 1000 reported at 3500 gives
        // 2500 ms. If setStartTime was never called, the elapsed value is the full clock value.
        ClickTracker.uploadClick(context, this.getAdUnit(), eventType, code, message, status, System.currentTimeMillis() - this.getStartTime(), this.getSourceType(), this.placementId);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void expire() {
        AdLog.log("set ad unit : " + this.getAdUnit() + " out of time");
        this.timedOut.set(true);
    }

    public String getPlacementId() {
        return this.placementId;
    }

    public void markLoading() {
        this.loadState = 2;
    }

    public void reset() {
        this.timedOut.set(false);
        this.loadState = 0;
    }

    public boolean isLoaded() {
        return this.loadState == 1;
    }

    public void markLoaded() {
        this.loadState = 1;
    }

    public boolean canShow() {
        return this.loadState == 2;
    }

    public int getSourceType() {
        return this.sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    private long getStartTime() {
        return this.startTime;
    }

}
