/*
 * Holds a placement's id, width and height as plain mutable fields, with a toString that prints
 * all three. As in the ad configuration class, each accessor also advances two static counters
 * that all instances share and that are separate from that class's counters. Several accessors
 * branch on the counters' parity, so the outcome of a call depends on earlier accessor calls
 * anywhere in the process.
 */
package com.pelderix.ads;

public class PlacementInfo {

    // Opaque branch counters: every accessor updates them, and some parities
    // deliberately run into a null access.
    private static int branchKey = 1;
    /**
     * Starting at 1 and 0, the counters stay in 0..127 because every update is reduced with % 128.
     */
    private static int branchState = 0;
    private int height;
    private String placementId;
    private int width;

    public void setWidth(int width) {
        int key = branchKey;
        // (a & 1) + (a | 1) equals a + 1; with the initial branchKey of 1 it gives 2, which is
        // even.
        int mixed = (key & 1) + (key | 1);
        branchState = mixed % 128;
        if (mixed % 2 == 0) {
            this.width = width;
        } else {
            this.width = width;
            ((PlacementInfo) null).superHashCode();
        }
        int next = branchState + 37;
        branchKey = next % 128;
        int nextParity = next % 2;
    }

    public void setPlacementId(String placementId) {
        // Adding 98 and subtracting 1 adds 97 to branchKey.
        int mixed = branchKey + 98 - 1;
        branchState = mixed % 128;
        if (mixed % 2 != 0) {
            this.placementId = placementId;
            int length = ((Object[]) null).length;
        } else {
            this.placementId = placementId;
        }
        int key = branchKey;
        int next = (key ^ 0x39) + ((key & 0x39) << 1);
        branchState = next % 128;
        int nextParity = next % 2;
    }

    public int getWidth() {
        int mixed = branchKey + 90 - 1;
        branchState = mixed % 128;
        int parity = mixed % 2;
        int width = this.width;
        int key = branchKey;
        // Equals branchKey + 0x73; it replaces the branchState written two steps earlier.
        int next = ((key | 0x73) << 1) - (key ^ 0x73);
        branchState = next % 128;
        int nextParity = next % 2;
        return width;
    }

    public void setHeight(int height) {
        int key = branchKey;
        int mixed = (key & 0x51) + (key | 0x51);
        branchState = mixed % 128;
        int parity = mixed % 2;
        this.height = height;
        int nextKey = branchKey;
        // The second write to branchState replaces the first, leaving branchKey + 0x77 mod 128.
        int next = (nextKey & 0x77) + (nextKey | 0x77);
        branchState = next % 128;
        int nextParity = next % 2;
    }

    public String getPlacementId() {
        int mixed = branchKey + 48 - 1;
        branchState = mixed % 128;
        int parity = mixed % 2;
        String str = placementId;
        int next = branchKey + 35;
        branchState = next % 128;
        if (next % 2 != 0) {
            ((PlacementInfo) null).superHashCode();
        }
        return str;
    }

    public int getHeight() {
        int mixed = branchKey + 61;
        branchState = mixed % 128;
        int parity = mixed % 2;
        int height = this.height;
        // Chained on the branchState just set, so branchKey becomes branchKey + 61 + 93 across the
        // call, reduced mod 128 at each step.
        int next = branchState + 94 - 1;
        branchKey = next % 128;
        int nextParity = next % 2;
        return height;
    }

    @Override
    public String toString() {
        // Built before the counters change; the id is wrapped in single quotes, while width and
        // height print as bare numbers, for example PlacementInfo{placementId='p1', width=320,
        // height=50}.
        String str = "PlacementInfo{" + "placementId='" + placementId + '\'' + ", width=" + width + ", height=" + height + '}';
        int state = branchState;
        int mixed = (state & 0x39) + (state | 0x39);
        branchKey = mixed % 128;
        if (mixed % 2 != 0) {
            return str;
        }
        int length = ((Object[]) null).length;
        return str;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
