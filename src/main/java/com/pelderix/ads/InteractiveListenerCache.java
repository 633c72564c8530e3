/*
 * Holds interactive ad listeners in one static HashMap keyed by string, reached through the single
 * instance that getInstance returns. Callers store a listener with putListener, read it back with
 * getListener and drop it with removeListener. Because the map is static, every caller shares the
 * same entries. Each method also rewrites the static ints counter and flag from a sum taken modulo
 * 128, which keeps both in the range 0 to 127.
 */
package com.pelderix.ads;

import com.aiming.mdt.sdk.ad.interactivead.InteractiveAdListener;

import java.util.HashMap;
import java.util.Map;

// Keeps interactive ad listeners by key; the static counters only steer the opaque branches.
public class InteractiveListenerCache {
    private static int counter = 1;
    private static final InteractiveListenerCache instance = new InteractiveListenerCache();
    /**
     * Static, so all three instance methods work on one shared map; HashMap accepts null keys and
     * values, and its methods are not synchronized.
     */
    private static Map<String, InteractiveAdListener> listeners = new HashMap<String, InteractiveAdListener>();
    private static int flag;

    static {
        int current = counter;
        // (a ^ b) + ((a & b) << 1) equals a + b, so with counter 1 this is 62 + 2 = 64 and flag
        // starts at 64.
        int step = (current ^ 0x3f) + ((current & 0x3f) << 1);
        flag = step % 128;
        int parity = step % 2;
    }

    public static InteractiveListenerCache getInstance() {
        int current = counter;
        // ((a | b) << 1) - (a ^ b) is another way of writing a + b, so step is counter + 0x63.
        int step = ((current | 0x63) << 1) - (current ^ 0x63);
        flag = step % 128;
        int parity = step % 2;
        InteractiveListenerCache interactiveListenerCache = instance;
        int latest = flag;
        int exitStep = ((latest | 0x5b) << 1) - (latest ^ 0x5b);
        counter = exitStep % 128;
        int exitParity = exitStep % 2;
        return interactiveListenerCache;
    }

    public void removeListener(String key) {
        int step = counter + 61;
        flag = step % 128;
        if ((step % 2 != 0 ? 0 : 1) != 1) {
            // Removing a key that was never stored leaves the map unchanged.
            listeners.remove(key);
            ((InteractiveListenerCache) null).superHashCode();
        } else {
            listeners.remove(key);
        }
    }

    public InteractiveAdListener getListener(String key) {
        int step = flag + 111;
        counter = step % 128;
        int parity = step % 2;
        // Yields null both for an unknown key and for a key stored with a null listener.
        InteractiveAdListener listener = listeners.get(key);
        int exitStep = counter + 18 - 1;
        flag = exitStep % 128;
        if ((exitStep % 2 != 0 ? 0 : 1) != 1) {
            ((InteractiveListenerCache) null).superHashCode();
        }
        return listener;
    }

    public void putListener(String key, InteractiveAdListener listener) {
        int current = flag;
        int step = (current ^ 0x6f) + ((current & 0x6f) << 1);
        counter = step % 128;
        if ((step % 2 == 0 ? 77 : 91) != 77) {
            // A second put under the same key replaces the earlier listener.
            listeners.put(key, listener);
        } else {
            listeners.put(key, listener);
            int length = ((Object[]) null).length;
        }
        int exitStep = counter + 66 - 1;
        flag = exitStep % 128;
        if ((exitStep % 2 != 0 ? 0 : 1) != 1) {
            int length = ((Object[]) null).length;
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
