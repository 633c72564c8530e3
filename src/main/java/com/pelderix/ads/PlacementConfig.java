/*
 * Holds one placement's allowed skip seconds and an ordered LinkedList of Ad2 campaigns, and its
 * toString nests each campaign's own toString. Like Ad2, each accessor advances two static
 * counters modulo 128; these counters are separate from Ad2's because each class declares its own.
 */
package com.pelderix.ads;

import java.util.LinkedList;

public class PlacementConfig {
    // Opaque state counters driving the branch checks in the accessors.
    private static int nextState;
    private static int lastState = 1;

    private int allowSkipSeconds;
    private LinkedList<Ad2> campaigns;

    public void setCampaigns(LinkedList<Ad2> campaigns) {
        int step = lastState + 119;
        nextState = step % 128;
        // Only toString writes lastState, so until it runs, every accessor here starts from
        // lastState 1: this gives 120, the next method 98 and getCampaigns 28, all even, so each
        // takes its second branch.
        if ((step % 2 != 0 ? 21 : 15) != 15) {
            this.campaigns = campaigns;
            int crash = 30 / 0;
        } else {
            this.campaigns = campaigns;
        }
    }

    public void setAllowSkipSeconds(int allowSkipSeconds) {
        int step = lastState + 97;
        nextState = step % 128;
        if ((step % 2 != 0 ? 84 : 45) != 45) {
            this.allowSkipSeconds = allowSkipSeconds;
            int length = ((Object[]) null).length;
        } else {
            this.allowSkipSeconds = allowSkipSeconds;
        }
    }

    public LinkedList<Ad2> getCampaigns() {
        int step = lastState + 27;
        nextState = step % 128;
        LinkedList<Ad2> campaigns;
        if ((step % 2 != 0 ? 1 : 0) != 0) {
            campaigns = this.campaigns;
            int crash = 32 / 0;
        } else {
            campaigns = this.campaigns;
        }
        return campaigns;
    }

    @Override
    public String toString() {
        // campaigns prints in the LinkedList form [a, b], with each element rendered by
        // Ad2.toString, or as null when no list was set.
        String s = "{'placementConfAllowSkipSeconds':" + this.allowSkipSeconds + ", 'campaigns':" + this.campaigns + "}";
        int step = nextState + 43;
        lastState = step % 128;
        int parity = step % 2;
        return s;
    }

    public PlacementConfig() {
    }
}
