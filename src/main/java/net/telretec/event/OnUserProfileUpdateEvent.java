/*
 * A signal event with no data that reports a user profile update.
 */
package net.telretec.event;

public class OnUserProfileUpdateEvent {

    public OnUserProfileUpdateEvent() {
    }
}
