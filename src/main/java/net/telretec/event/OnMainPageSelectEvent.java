/*
 * Carries the main page index that was selected.
 */
package net.telretec.event;

public class OnMainPageSelectEvent {
    private final int position;

    public OnMainPageSelectEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
