/*
 * A signal event with no data that is posted after initialization.
 */
package net.telretec.event;

public class OnInitializedEvent {

    public OnInitializedEvent() {

    }
}
