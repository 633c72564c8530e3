/*
 * Event object carrying one public boolean flag, set in the constructor and readable or changeable
 * either directly or through its getter and setter.
 */
package net.telretec.base.event;

public class AppEvent {
    public boolean isEnterForeGround;
    public AppEvent(boolean isForeGround){
        this.isEnterForeGround=isForeGround;
    }

    public boolean isEnterForeGround() {
        return isEnterForeGround;
    }

    public void setEnterForeGround(boolean enterForeGround) {
        isEnterForeGround = enterForeGround;
    }
}
