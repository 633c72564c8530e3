/*
 * Carries either a string id or a target SupportFragment; whichever constructor is not used leaves
 * the other field null.
 */
package net.telretec.event;

import me.yokeyword.fragmentation.SupportFragment;

public class StartBrotherEvent {

    public String id;
    public SupportFragment targetFragment;

    public StartBrotherEvent(String id) {
        this.id = id;
    }

    public StartBrotherEvent(SupportFragment toFragment) {
        this.targetFragment = toFragment;
    }
}
