/*
 * Carries a toolbar press as a request code plus optional extra text; requestCode defaults to 0
 * and extra to null. AppCenterFragment acts on code 15001.
 */
package net.telretec.event;

public class OnToolbarPressed {
    public int requestCode = 0;

    public String extra;

    public OnToolbarPressed() {
    }

    public OnToolbarPressed(int requestCode) {
        this.requestCode = requestCode;
    }

    public OnToolbarPressed(int requestCode,String extra) {
        this.requestCode = requestCode;
        this.extra = extra;
    }
}
