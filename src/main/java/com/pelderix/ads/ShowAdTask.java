/*
 * Runnable that InterstitialAdImpl.showAd posts to the UI thread. When run, it calls onShown on
 * the stored unit with the owning ad's context, which it obtains through getContextOf. Both
 * references are final and are set in the constructor.
 */
package com.pelderix.ads;

// Hands the shown unit the owner's context on the UI thread.
class ShowAdTask implements Runnable {
    private static int flag = 1;
    private static int counter;
    final InterstitialAdImpl owner;
    final AdProvider unit;

    ShowAdTask(InterstitialAdImpl owner, AdProvider unit) {
        this.owner = owner;
        this.unit = unit;
    }

    @Override
    public void run() {
        // counter + 113 modulo 128; counter 0 gives 113.
        int step = counter + 113;
        flag = step % 128;
        if ((step % 2 == 0 ? 1 : 0) != 0) {
            // The context is read at run time rather than when the task is built.
            unit.onShown(InterstitialAdImpl.getContextOf(owner));
            int length = ((Object[]) null).length;
        } else {
            unit.onShown(InterstitialAdImpl.getContextOf(owner));
        }
        int current = flag;
        int exitStep = (current ^ 0x69) + ((current & 0x69) << 1);
        counter = exitStep % 128;
        if ((exitStep % 2 != 0 ? 9 : 86) != 86) {
            ((ShowAdTask) null).superHashCode();
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
