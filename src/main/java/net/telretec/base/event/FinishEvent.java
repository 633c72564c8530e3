/*
 * Event carrying an int finish type, set at construction and changeable by its setter; the five
 * constants 0 to 4 name the values defined here, though any int is accepted.
 */
package net.telretec.base.event;

public class FinishEvent {

    public static final int EVENT_FINISHED_ALL = 0;
    public static final int EVENT_FINISHED_ALL_BUT_MAIN = 1;
    public static final int EVENT_FINISHED_AUTHOR = 2;
    public static final int EVENT_FINISHED_CAMERA = 3;
    public static final int EVENT_FINISHED_ALBUM = 4;

    private int finishType;

    public FinishEvent(int finishType) {

        this.finishType = finishType;
    }

    public int getFinishType() {
        return finishType;
    }

    public void setFinishType(int finishType) {
        this.finishType = finishType;
    }


}
