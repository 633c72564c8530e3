/*
 * Holds one ad configuration: limits and intervals for impressions, alerts, video playback and pop
 * spacing, an id with a matching string form, an icon URL and a read-only map of slot configs
 * keyed by string. Every getter and setter also rewrites two static counters that all instances
 * share. Some accessors branch on the parity of those counters, so the path a call takes depends
 * on every accessor call made earlier anywhere in the process. toString renders the fields as
 * JSON-like text, followed by the placements map's own string form.
 */
package com.pelderix.ads;

import java.util.Collections;
import java.util.Map;

public class AdConfig2 {

    // Opaque branch counters: every accessor updates them, and some parities
    // deliberately run into a fault (null access or division by zero).
    private static int branchKey = 1;
    /**
     * Each write reduces with % 128, and all the arithmetic only adds non-negative amounts, so
     * from the starting values 1 and 0 both counters stay within 0..127.
     */
    private static int branchState = 0;
    private int maxImpr;
    private String idString;
    /**
     * Starts as an empty immutable map, so getPlacements returns an empty map rather than null
     * until setPlacements is called.
     */
    private Map<String, AdSlotConfig> placements = Collections.emptyMap();
    private int weights;
    private int videoDuration;
    private int videoSkip;
    private int maxAdCount;
    private int imprInterval;
    /**
     * Defaults to 1, while every other int field defaults to 0.
     */
    private int adMark = 1;
    private int maxAlert;
    private int popSpace;
    private boolean adMuting;
    private String icUrl;
    private int type;
    private int id;

    public String getIdString() {
        int key = branchKey;
        // (a & b) + (a | b) always equals a + b, so with the initial branchKey of 1 this gives 1 +
        // 0x33 = 52, which is even.
        int mixed = (key & 0x33) + (key | 0x33);
        branchState = mixed % 128;
        String idString;
        if (mixed % 2 == 0) {
            idString = this.idString;
        } else {
            idString = this.idString;
            ((AdConfig2) null).superHashCode();
        }
        return idString;
    }

    public void setMaxAlert(int maxAlert) {
        int state = branchState;
        int mixed = (state & 0x73) + (state | 0x73);
        // branchKey becomes branchState + 0x73 mod 128; after getIdString on a fresh class the
        // state is 52, so 52 + 115 = 167 reduces to 39.
        branchKey = mixed % 128;
        int parity = mixed % 2;
        this.maxAlert = maxAlert;
        // Adding 40 and subtracting 1 is simply an addition of 39.
        int next = branchKey + 40 - 1;
        branchState = next % 128;
        int nextParity = next % 2;
    }

    public Map<String, AdSlotConfig> getPlacements() {
        int mixed = branchKey + 67;
        branchState = mixed % 128;
        int parity = mixed % 2;
        Map<String, AdSlotConfig> placements = this.placements;
        int state = branchState;
        // ((a | b) << 1) - (a ^ b) is another form of a + b; for a state of 3 it yields 3 + 0x49 =
        // 76.
        int next = ((state | 0x49) << 1) - (state ^ 0x49);
        branchKey = next % 128;
        if (next % 2 != 0) {
            return placements;
        }
        ((AdConfig2) null).superHashCode();
        return placements;
    }

    public void setPopSpace(int popSpace) {
        int state = branchState;
        // (a ^ b) + ((a & b) << 1) also equals a + b: the XOR adds without carries and the shifted
        // AND supplies them.
        int mixed = (state ^ 0x17) + ((state & 0x17) << 1);
        branchKey = mixed % 128;
        if (mixed % 2 != 0) {
            this.popSpace = popSpace;
        } else {
            this.popSpace = popSpace;
            ((AdConfig2) null).superHashCode();
        }
    }

    public int getType() {
        int state = branchState;
        int mixed = (state & 0x35) + (state | 0x35);
        // Written as a sum of AND and OR, this is branchState + 0x35.
        branchKey = mixed % 128;
        int parity = mixed % 2;
        int type = this.type;
        int next = branchKey + 123;
        branchState = next % 128;
        int nextParity = next % 2;
        return type;
    }

    public void setWeights(int weights) {
        int state = branchState;
        int mixed = (state & 0x1f) + (state | 0x1f);
        branchKey = mixed % 128;
        int parity = mixed % 2;
        this.weights = weights;
        int key = branchKey;
        // Equals branchKey + 0x7b, the same addition identity written with XOR and a shifted AND.
        int next = (key ^ 0x7b) + ((key & 0x7b) << 1);
        branchState = next % 128;
        int nextParity = next % 2;
    }

    public int getId() {
        int state = branchState;
        int mixed = (state ^ 3) + ((state & 3) << 1);
        branchKey = mixed % 128;
        int parity = mixed % 2;
        int id = this.id;
        int next = branchKey + 95;
        branchState = next % 128;
        int nextParity = next % 2;
        return id;
    }

    public void setType(int type) {
        int key = branchKey;
        int mixed = (key ^ 0x21) + ((key & 0x21) << 1);
        // The branchState written here is replaced below before anything reads it, so only the
        // second value survives the call.
        branchState = mixed % 128;
        int parity = mixed % 2;
        this.type = type;
        int next = branchKey + 112 - 1;
        branchState = next % 128;
        if (next % 2 == 0) {
            return;
        }
        int fault = 60 / 0;
    }

    public void setPlacements(Map<String, AdSlotConfig> placements) {
        int key = branchKey;
        int mixed = ((key | 0x79) << 1) - (key ^ 0x79);
        branchState = mixed % 128;
        int parity = mixed % 2;
        // Wraps the caller's map in an unmodifiable view: later changes the caller makes to its
        // own map still show through, but holders of getPlacements cannot modify it. A null
        // argument makes Collections.unmodifiableMap throw NullPointerException, leaving the old
        // map in place.
        this.placements = Collections.unmodifiableMap(placements);
        int nextKey = branchKey;
        // The second write to branchState replaces the one made above.
        int next = (nextKey ^ 0x13) + ((nextKey & 0x13) << 1);
        branchState = next % 128;
        int nextParity = next % 2;
    }

    public void setAdMuting(boolean adMuting) {
        // Adding 74 and subtracting 1 adds 73 to branchState.
        int mixed = branchState + 74 - 1;
        branchKey = mixed % 128;
        int parity = mixed % 2;
        this.adMuting = adMuting;
        int key = branchKey;
        int next = (key ^ 0x37) + ((key & 0x37) << 1);
        branchState = next % 128;
        int nextParity = next % 2;
    }

    public int getWeights() {
        int key = branchKey;
        int mixed = (key & 0xf) + (key | 0xf);
        branchState = mixed % 128;
        int parity = mixed % 2;
        int weights;
        if (parity != 0) {
            weights = this.weights;
            int length = ((Object[]) null).length;
        } else {
            weights = this.weights;
        }
        int state = branchState;
        // Equals branchState + 0x6f, written with the shift-and-XOR form of addition.
        int next = ((state | 0x6f) << 1) - (state ^ 0x6f);
        branchKey = next % 128;
        if (next % 2 == 0) {
            int fault = 50 / 0;
        }
        return weights;
    }

    public void setId(int id) {
        // From the initial branchState of 0 this is 59, which is odd.
        int mixed = branchState + 59;
        branchKey = mixed % 128;
        if (mixed % 2 != 0) {
            this.id = id;
            // String.valueOf turns 42 into "42". idString has no setter, so setId is its only
            // writer, and getIdString returns null until setId has been called.
            idString = String.valueOf(id);
        } else {
            this.id = id;
            idString = String.valueOf(id);
            ((AdConfig2) null).superHashCode();
        }
        int next = branchState + 83;
        // Both counter writes in setId go to branchKey, so this one replaces the earlier value.
        branchKey = next % 128;
        int nextParity = next % 2;
    }

    public void setIcUrl(String icUrl) {
        int state = branchState;
        int mixed = (state ^ 0x57) + ((state & 0x57) << 1);
        branchKey = mixed % 128;
        if (mixed % 2 != 0) {
            this.icUrl = icUrl;
        } else {
            this.icUrl = icUrl;
            int fault = 56 / 0;
        }
    }

    public int getMaxAdCount() {
        int key = branchKey;
        int mixed = (key & 0xb) + (key | 0xb);
        branchState = mixed % 128;
        int parity = mixed % 2;
        int maxAdCount = this.maxAdCount;
        // Adds 25 to branchState, reduced mod 128.
        int next = branchState + 26 - 1;
        branchKey = next % 128;
        int nextParity = next % 2;
        return maxAdCount;
    }

    public void setMaxImpr(int maxImpr) {
        int mixed = branchState + 76 - 1;
        branchKey = mixed % 128;
        if (mixed % 2 != 0) {
            this.maxImpr = maxImpr;
        } else {
            this.maxImpr = maxImpr;
            int fault = 10 / 0;
        }
    }

    public int getMaxImpr() {
        int key = branchKey;
        int mixed = ((key | 0x1f) << 1) - (key ^ 0x1f);
        branchState = mixed % 128;
        int parity = mixed % 2;
        int maxImpr = this.maxImpr;
        int next = branchKey + 39;
        // Overwrites the branchState written above, so only branchKey + 39 remains after the call.
        branchState = next % 128;
        int nextParity = next % 2;
        return maxImpr;
    }

    public void setVideoDuration(int videoDuration) {
        int key = branchKey;
        int mixed = (key & 0x47) + (key | 0x47);
        branchState = mixed % 128;
        if (mixed % 2 != 0) {
            this.videoDuration = videoDuration;
            int fault = 90 / 0;
        } else {
            this.videoDuration = videoDuration;
        }
        int next = branchKey + 71;
        branchState = next % 128;
        if (next % 2 == 0) {
            return;
        }
        ((AdConfig2) null).superHashCode();
    }

    public int getVideoDuration() {
        int state = branchState;
        int mixed = ((state | 0x1d) << 1) - (state ^ 0x1d);
        branchKey = mixed % 128;
        int parity = mixed % 2;
        int videoDuration = this.videoDuration;
        int key = branchKey;
        int next = (key & 0x29) + (key | 0x29);
        branchState = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return videoDuration;
    }

    public void setImprInterval(int imprInterval) {
        int mixed = branchState + 38 - 1;
        branchKey = mixed % 128;
        int parity = mixed % 2;
        this.imprInterval = imprInterval;
        int key = branchKey;
        int next = (key ^ 0x1f) + ((key & 0x1f) << 1);
        branchState = next % 128;
        int nextParity = next % 2;
    }

    public int getVideoSkip() {
        int state = branchState;
        int mixed = ((state | 0x31) << 1) - (state ^ 0x31);
        branchKey = mixed % 128;
        int parity = mixed % 2;
        int videoSkip = this.videoSkip;
        int key = branchKey;
        int next = (key ^ 0x61) + ((key & 0x61) << 1);
        branchState = next % 128;
        int nextParity = next % 2;
        return videoSkip;
    }

    public void setMaxAdCount(int maxAdCount) {
        int key = branchKey;
        // Equals branchKey + 0x4b in the shift-and-XOR form of addition.
        int mixed = ((key | 0x4b) << 1) - (key ^ 0x4b);
        branchState = mixed % 128;
        if (mixed % 2 != 0) {
            this.maxAdCount = maxAdCount;
            int fault = 43 / 0;
        } else {
            this.maxAdCount = maxAdCount;
        }
        int next = branchKey + 3;
        branchState = next % 128;
        int nextParity = next % 2;
    }

    public void setVideoSkip(int videoSkip) {
        int key = branchKey;
        int mixed = ((key | 0x6b) << 1) - (key ^ 0x6b);
        branchState = mixed % 128;
        int parity = mixed % 2;
        this.videoSkip = videoSkip;
        int state = branchState;
        // This reads the branchState just written, so the two counters are chained: branchKey ends
        // up as branchKey + 0x6b + 0x43, taken mod 128 at each step.
        int next = ((state | 0x43) << 1) - (state ^ 0x43);
        branchKey = next % 128;
        int nextParity = next % 2;
    }

    public boolean isAdMuting() {
        int mixed = branchKey + 74 - 1;
        branchState = mixed % 128;
        int parity = mixed % 2;
        boolean adMuting = this.adMuting;
        int next = branchState + 56 - 1;
        branchKey = next % 128;
        if (next % 2 != 0) {
            return adMuting;
        }
        ((AdConfig2) null).superHashCode();
        return adMuting;
    }

    public int getImprInterval() {
        int key = branchKey;
        int mixed = (key ^ 0x31) + ((key & 0x31) << 1);
        // Unlike most accessors, this getter changes only branchState and leaves branchKey
        // untouched.
        branchState = mixed % 128;
        int imprInterval;
        if (mixed % 2 != 0) {
            imprInterval = this.imprInterval;
            int length = ((Object[]) null).length;
        } else {
            imprInterval = this.imprInterval;
        }
        return imprInterval;
    }

    public int getAdMark() {
        int state = branchState;
        int mixed = (state ^ 0x1d) + ((state & 0x1d) << 1);
        branchKey = mixed % 128;
        int adMark;
        if (mixed % 2 == 0) {
            adMark = this.adMark;
            int length = ((Object[]) null).length;
        } else {
            adMark = this.adMark;
        }
        int key = branchKey;
        int next = (key ^ 0x63) + ((key & 0x63) << 1);
        branchState = next % 128;
        int nextParity = next % 2;
        return adMark;
    }

    public void setAdMark(int adMark) {
        int mixed = branchKey + 85;
        branchState = mixed % 128;
        int parity = mixed % 2;
        this.adMark = adMark;
        int next = branchState + 108 - 1;
        branchKey = next % 128;
        int nextParity = next % 2;
    }

    @Override
    public String toString() {
        // Every scalar, booleans included, is wrapped in quotes, so id 42 prints as "id":"42". The
        // placements map is appended through its own toString, which is not JSON, so the result is
        // JSON-shaped only up to that key. The keys admuing and mplacements are emitted exactly as
        // spelled here.
        String e = "{" + "\"id\":\"" + id + "\", " + "\"id_str\":\"" + idString + "\", " + "\"admuing\":\"" + adMuting + "\", " + "\"type\":\"" + type + "\", " + "\"pop_space\":\"" + popSpace + "\", " + "\"max_alert\":\"" + maxAlert + "\", " + "\"weights\":\"" + weights + "\", " + "\"ic_url\":\"" + icUrl + "\", " + "\"video_duration\":\"" + videoDuration + "\", " + "\"video_skip\":\"" + videoSkip + "\", " + "\"max_impr\":\"" + maxImpr + "\", " + "\"impr_interval\":\"" + imprInterval + "\", " + "\"ad_mark\":\"" + adMark + '\"' + ", \"mplacements\":" + placements + '}';
        // The text is built before the counters change, so it depends only on the fields.
        int key = branchKey;
        int mixed = (key & 0x73) + (key | 0x73);
        branchState = mixed % 128;
        if (mixed % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return e;
    }

    private int superHashCode() {
        // Returns Object's hash code, ignoring any override in a subclass.
        return super.hashCode();
    }
}
