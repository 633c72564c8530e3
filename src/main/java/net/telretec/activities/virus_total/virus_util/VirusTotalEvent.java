/*
 * Holds a VirusMainFragment in a public field, set through startVirusEvent rather than by a
 * constructor.
 */
package net.telretec.activities.virus_total.virus_util;

import net.telretec.activities.virus_total.virus_fragment.VirusMainFragment;

public class VirusTotalEvent {
    public VirusMainFragment virusMainFragment;

    public void startVirusEvent(VirusMainFragment virusMainFragment){
        this.virusMainFragment = virusMainFragment;
    }
}
