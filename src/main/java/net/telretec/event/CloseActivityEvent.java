/*
 * Names the activity class that subscribers should close.
 */
package net.telretec.event;

public class CloseActivityEvent {
    private final Class activityClass;

    public CloseActivityEvent(Class _activityClass) {
        activityClass = _activityClass;
    }

    public Class getActivityClass() {
        return activityClass;
    }
}
