/*
 * A signal event with no data that asks for a switch to the scratch page.
 */
package net.telretec.event;

public class SwitchToScratchPageEvent {
    public SwitchToScratchPageEvent() {
    }
}
