/*
 * Carries a single int count, fixed at construction since there is no setter.
 */
package net.telretec.event;

public class DownloadCountEvent {
    private int count;

    public DownloadCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
