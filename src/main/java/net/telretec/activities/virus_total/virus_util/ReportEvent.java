/*
 * Carries a fragment over EventBus; VirusMainFragment posts it and starts targetFragment.
 */
package net.telretec.activities.virus_total.virus_util;

import me.yokeyword.fragmentation.SupportFragment;

public class ReportEvent {
    public SupportFragment targetFragment;
    public ReportEvent(SupportFragment targetFragment) {
        this.targetFragment = targetFragment;
    }
}
