/*
 * Holds interstitial listeners keyed by string in a HashMap that belongs to the one instance
 * returned by getInstance. Callers store with putListener, read with getListener and remove with
 * removeListener. Since only that instance is ever handed out, all callers share the same entries.
 * Each method also rewrites the static ints counter and flag from a sum taken modulo 128.
 */
package com.pelderix.ads;

import com.aiming.mdt.sdk.ad.interstitialAd.InterstitialAdListener;

import java.util.HashMap;
import java.util.Map;

// Keeps interstitial listeners by key; the static counters only steer the opaque branches.
public class InterstitialListenerCache {
    private static int counter = 1;

    /**
     * Created during class initialization, so the same object exists before any caller asks for
     * it.
     */
    private static final InterstitialListenerCache instance = new InterstitialListenerCache();
    private static int flag;

    static {
        // With counter 1 this is 1 + 91 = 92, so flag starts at 92.
        int step = counter + 91;
        flag = step % 128;
        if ((step % 2 != 0 ? 1 : 0) == 1) {
            ((InterstitialListenerCache) null).superHashCode();
        }
    }

    public static InterstitialListenerCache getInstance() {
        int step = flag + 7;
        // flag + 7, kept in the range 0 to 127; for example, flag 92 gives 99.
        counter = step % 128;
        InterstitialListenerCache interstitialListenerCache;
        if ((step % 2 == 0 ? 32 : 59) != 59) {
            interstitialListenerCache = instance;
            int length = ((Object[]) null).length;
        } else {
            interstitialListenerCache = instance;
        }
        return interstitialListenerCache;
    }

    /**
     * An instance field, but since getInstance returns one shared object, every caller effectively
     * uses a single map.
     */
    private Map<String, InterstitialAdListener> listeners = new HashMap<String, InterstitialAdListener>();

    public InterstitialAdListener getListener(String key) {
        int current = flag;
        // (a ^ b) + ((a & b) << 1) equals flag + 0x7d; for example, flag 3 gives 128, which leaves
        // 0 in counter.
        int step = (current ^ 0x7d) + ((current & 0x7d) << 1);
        counter = step % 128;
        InterstitialAdListener listener;
        if ((step % 2 == 0 ? 0 : 1) != 0) {
            // A missing key yields null, just as a key stored with a null listener does.
            listener = listeners.get(key);
        } else {
            listener = listeners.get(key);
            int trap = 15 / 0;
        }
        return listener;
    }

    public void putListener(String key, InterstitialAdListener listener) {
        int step = counter + 78;
        int one = 1;
        // counter + 78 - 1 is simply counter + 77.
        int adjusted = step - 1;
        flag = adjusted % 128;
        if ((adjusted % 2 != 0 ? 49 : 70) != 70) {
            // put replaces any listener already stored under the same key.
            listeners.put(key, listener);
            int length = ((Object[]) null).length;
        } else {
            listeners.put(key, listener);
        }
        int current = flag;
        // (a & b) + (a | b) equals flag + 0x2f.
        int exitStep = (current & 0x2f) + (current | 0x2f);
        counter = exitStep % 128;
        if ((exitStep % 2 != 0 ? 0 : one) != 0) {
            int length = ((Object[]) null).length;
        }
    }

    public void removeListener(String key) {
        int current = flag;
        // Equals flag + 0x77, reduced modulo 128 on the next line.
        int step = (current & 0x77) + (current | 0x77);
        counter = step % 128;
        if ((step % 2 == 0 ? 79 : 17) != 17) {
            // Removing a key that is absent leaves the map unchanged.
            listeners.remove(key);
            int length = ((Object[]) null).length;
        } else {
            listeners.remove(key);
        }
        int latest = flag;
        int exitStep = (latest & 0x39) + (latest | 0x39);
        counter = exitStep % 128;
        if ((exitStep % 2 == 0 ? 1 : 0) != 0) {
            int length = ((Object[]) null).length;
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
