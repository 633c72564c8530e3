/*
 * Carries one show-or-hide flag, set by the constructor or later through setShow, and read through
 * shouldShow.
 */
package net.telretec.event;

public class FloatingButtonEvent {
    private boolean shouldShow;

    public FloatingButtonEvent(boolean shouldShow) {
        this.shouldShow = shouldShow;
    }

    public void setShow(boolean shouldShow) {
        this.shouldShow = shouldShow;
    }

    public boolean shouldShow() {
        return shouldShow;
    }
}
