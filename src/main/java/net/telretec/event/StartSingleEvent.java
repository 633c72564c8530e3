/*
 * Carries one target SupportFragment in a public field set by the constructor.
 */
package net.telretec.event;

import me.yokeyword.fragmentation.SupportFragment;

public class StartSingleEvent {
    public SupportFragment targetFragment;

    public StartSingleEvent(SupportFragment toFragment) {
        this.targetFragment = toFragment;
    }
}
