/*
 * A signal event with no data that asks for the home page to load.
 */
package net.telretec.event;

public class LoadHomePageEvent {
    public LoadHomePageEvent() {
    }
}
