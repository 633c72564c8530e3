package com;

/**
 * Stand-in for com.PinkiePie, which no registry serves here. The calls to it replaced the app's
 * ad load and show calls; they do nothing.
 */
public final class PinkiePie {
    private PinkiePie() {
    }

    public static void DianePie() {
    }

    public static void DianePieNull() {
    }
}
