/*
 * Holds a count, label, title, duration and url behind accessors, without a toString. As in Ad2,
 * every accessor advances two static counters of its own modulo 128, and in several of them the
 * parity picks between two branches that store or return the same field.
 */
package com.pelderix.ads;

public class Settings {
    // Opaque state counters driving the branch checks in the accessors.
    private static int nextState;
    private static int lastState = 1;

    private int count;

    private String label;
    private String title;
    private int duration;
    private String url;

    public String getLabel() {
        int state = nextState;
        int step = ((state | 0x2b) << 1) - (state ^ 0x2b);
        // lastState gets nextState + 43 and then nextState + 17, so only the second write lasts.
        lastState = step % 128;
        int parity = step % 2;
        String label = this.label;
        int state2 = nextState;
        int step2 = (state2 ^ 0x11) + ((state2 & 0x11) << 1);
        lastState = step2 % 128;
        int parity2 = step2 % 2;
        return label;
    }

    public void setLabel(String label) {
        int state = nextState;
        int step = (state ^ 0x71) + ((state & 0x71) << 1);
        lastState = step % 128;
        // step is nextState + 113; an odd step selects 1 and takes the second branch.
        if ((step % 2 == 0 ? 1 : 0) != 1) {
            this.label = label;
        } else {
            this.label = label;
            int length = ((Object[]) null).length;
        }
        int state2 = lastState;
        int step2 = (state2 ^ 0x13) + ((state2 & 0x13) << 1);
        nextState = step2 % 128;
        int parity = step2 % 2;
    }

    public void setUrl(String url) {
        int step = nextState + 14 - 1;
        lastState = step % 128;
        // step is nextState + 13; an even step selects 86 and takes the first branch, so nextState
        // 0 gives 13 and the second branch.
        int choice = step % 2 == 0 ? 86 : 74;
        int zero = 0;
        if (choice != 74) {
            this.url = url;
            int crash = 12 / 0;
        } else {
            this.url = url;
        }
        int state = lastState;
        int step2 = ((state | 0x5f) << 1) - (state ^ 0x5f);
        nextState = step2 % 128;
        // step2 is lastState + 95; an even value selects zero and returns, an odd one falls
        // through.
        if ((step2 % 2 != 0 ? 1 : zero) != 1) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    public String getTitle() {
        int state = nextState;
        int step = (state & 0x3f) + (state | 0x3f);
        lastState = step % 128;
        int parity = step % 2;
        String title = this.title;
        int state2 = lastState;
        // This adds 87 to the lastState just written from nextState + 63.
        int step2 = ((state2 | 0x57) << 1) - (state2 ^ 0x57);
        nextState = step2 % 128;
        int parity2 = step2 % 2;
        return title;
    }

    public void setDuration(int duration) {
        int state = lastState;
        int step = (state ^ 0x53) + ((state & 0x53) << 1);
        nextState = step % 128;
        int parity = step % 2;
        this.duration = duration;
        int state2 = nextState;
        int step2 = (state2 & 0x41) + (state2 | 0x41);
        lastState = step2 % 128;
        // step2 is nextState + 65; the method returns when step2 is odd.
        if ((step2 % 2 == 0 ? 1 : 0) != 1) {
            return;
        }
        int crash = 25 / 0;
    }

    public String getUrl() {
        int state = nextState;
        int step = ((state | 0x5b) << 1) - (state ^ 0x5b);
        lastState = step % 128;
        String url;
        // step is nextState + 91; an even step takes the first branch and an odd one the second.
        if ((step % 2 == 0 ? 1 : 0) != 1) {
            url = this.url;
        } else {
            url = this.url;
            int crash = 5 / 0;
        }
        int state2 = lastState;
        int step2 = (state2 ^ 0x49) + ((state2 & 0x49) << 1);
        nextState = step2 % 128;
        int parity = step2 % 2;
        return url;
    }

    public void setCount(int count) {
        int state = nextState;
        int step = ((state | 0x5b) << 1) - (state ^ 0x5b);
        lastState = step % 128;
        int parity = step % 2;
        this.count = count;
        int state2 = lastState;
        int step2 = (state2 ^ 0x21) + ((state2 & 0x21) << 1);
        nextState = step2 % 128;
        // step2 is lastState + 33; an odd value returns early.
        if ((step2 % 2 != 0 ? 0 : 1) != 0) {
            return;
        }
        int crash = 56 / 0;
    }

    public int getCount() {
        int state = nextState;
        int step = ((state | 0x11) << 1) - (state ^ 0x11);
        lastState = step % 128;
        int count;
        // step is nextState + 17; an odd step takes the first branch.
        if ((step % 2 != 0 ? 0 : 1) != 0) {
            count = this.count;
            int length = ((Object[]) null).length;
        } else {
            count = this.count;
        }
        return count;
    }

    public void setTitle(String title) {
        int state = lastState;
        int step = (state ^ 0x79) + ((state & 0x79) << 1);
        nextState = step % 128;
        // step is lastState + 121; an even step takes the first branch, so lastState 1 gives 122
        // and the first branch.
        if ((step % 2 != 0 ? 1 : 0) != 1) {
            this.title = title;
        } else {
            this.title = title;
            int length = ((Object[]) null).length;
        }
        int step2 = nextState + 85;
        lastState = step2 % 128;
        int parity = step2 % 2;
    }

    public Settings() {
    }
}
