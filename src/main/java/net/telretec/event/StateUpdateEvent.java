/*
 * Carries an int request code to subscribers of state updates.
 */
package net.telretec.event;

public class StateUpdateEvent {

    public final int requestCode;

    public StateUpdateEvent(int requestCode) {
        this.requestCode = requestCode;
    }
}
