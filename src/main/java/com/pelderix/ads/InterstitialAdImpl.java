/*
 * Drives one interstitial placement on top of AdManagerBaseLoader. setup registers the context and
 * config with the number 4, and createUnits obtains the provider units from AdManager. The
 * overridden handleReady, handleClick and handleShow hooks forward to notifyReady, notifyClick and
 * showAd, and onError forwards failures. load reports through PlacementHelper and then either
 * starts loading or, if a loaded unit is already ready, notifies the listener at once. show acts
 * only when isReady holds, shows the loaded unit, records a "show" track and clears loadedUnit, so
 * each later show needs a fresh load. All of the listener callbacks are skipped when no listener
 * is set.
 */
package com.pelderix.ads;

import android.content.Context;

import com.aiming.mdt.sdk.AdtAds;
import com.aiming.mdt.sdk.ad.interstitialAd.IInterstitialEvent;
import com.aiming.mdt.sdk.ad.interstitialAd.InterstitialAdListener;

import java.util.Iterator;
import java.util.List;

// Interstitial ad that loads through its units and forwards their events to the listener.
public class InterstitialAdImpl extends AdManagerBaseLoader implements IInterstitialEvent {
    /**
     * counter and flag are statics shared by every instance and by ShowAdTask's call to
     * getContextOf; each method rewrites them from a sum taken modulo 128.
     */
    static int counter;
    static int flag = 1;
    /**
     * May be null; every callback path tests it before calling it.
     */
    private InterstitialAdListener listener;

    public InterstitialAdImpl(Context context, AdConfig2 config, InterstitialAdListener listener) {
        this.listener = listener;
        setup(context, config, 4);
    }

    /**
     * Static accessor that ShowAdTask uses to obtain the ad's context when it runs.
     */
    static Context getContextOf(InterstitialAdImpl ad) {
        int step = counter + 115;
        flag = step % 128;
        Context context;
        if ((step % 2 == 0 ? 0 : 96) != 96) {
            context = ad.context;
            int trap = 77 / 0;
        } else {
            context = ad.context;
        }
        int current = counter;
        // Same as counter + 0x73; with counter 20 this gives 20 + 115 = 135, and 135 % 128 leaves
        // 7 in flag.
        int exitStep = (current ^ 0x73) + ((current & 0x73) << 1);
        flag = exitStep % 128;
        int exitParity = exitStep % 2;
        return context;
    }

    public InterstitialAdListener getListener() {
        int current = flag;
        int step = ((current | 0xb) << 1) - (current ^ 0xb);
        counter = step % 128;
        int parity = step % 2;
        int zero = 0;
        InterstitialAdListener result;
        if ((parity != 0 ? 1 : 0) != 0) {
            result = this.listener;
            int trap = 96 / 0;
        } else {
            result = this.listener;
        }
        int exitStep = counter + 78 - 1;
        flag = exitStep % 128;
        if ((exitStep % 2 == 0 ? 1 : zero) != 0) {
            ((InterstitialAdImpl) null).superHashCode();
        }
        return result;
    }

    protected void notifyReady(AdProvider unit) {
        int current = counter;
        // (a & b) + (a | b) equals a + b, so with counter 10, flag becomes 10 + 113 = 123.
        int step = (current & 0x71) + (current | 0x71);
        flag = step % 128;
        int parity = step % 2;
        // The readiness report is sent even when no listener is set, and it is sent before the
        // listener is notified.
        PlacementHelper.callLr(context, settings, "0", "4");
        if ((listener != null ? 1 : 0) != 0) {
            int innerStep = counter + 82 - 1;
            flag = innerStep % 128;
            if ((innerStep % 2 == 0 ? 0 : 1) != 1) {
                listener.onADReady();
                int length = ((Object[]) null).length;
            } else {
                listener.onADReady();
            }
        }
        int exitStep = flag + 95;
        counter = exitStep % 128;
        if ((exitStep % 2 != 0 ? 49 : 34) != 34) {
            int trap = 75 / 0;
        }
    }

    @Override
    protected void handleClick(AdBase unit) {
        int current = counter;
        int step = (current & 0x27) + (current | 0x27);
        flag = step % 128;
        int parity = step % 2;
        // The cast relies on the units being AdProviders, which is the element type that
        // createUnits returns.
        notifyClick((AdProvider) unit);
        int latest = flag;
        int exitStep = (latest & 0x51) + (latest | 0x51);
        counter = exitStep % 128;
        int exitParity = exitStep % 2;
    }

    @Override
    protected List<AdProvider> createUnits(Context context, AdConfig2 config) {
        int current = flag;
        int step = ((current | 5) << 1) - (current ^ 5);
        counter = step % 128;
        int parity = step % 2;
        // The shared AdManager builds the units. This ad is passed along as the
        // IInterstitialEvent, so unit events come back to these hooks.
        List<AdProvider> created = AdManager.getInstance().createUnits(context, config, this);
        int exitStep = counter + 20 - 1;
        flag = exitStep % 128;
        int exitParity = exitStep % 2;
        return created;
    }

    protected void notifyClick(AdProvider unit) {
        int current = counter;
        int step = (current ^ 1) + ((current & 1) << 1);
        flag = step % 128;
        int parity = step % 2;
        if ((listener != null ? 88 : 19) != 19) {
            int latest = counter;
            int innerStep = ((latest | 0x67) << 1) - (latest ^ 0x67);
            flag = innerStep % 128;
            if ((innerStep % 2 == 0 ? 0 : 1) != 0) {
                listener.onADClick();
            } else {
                listener.onADClick();
                ((InterstitialAdImpl) null).superHashCode();
            }
        }
        int exitStep = counter + 100 - 1;
        flag = exitStep % 128;
        int exitParity = exitStep % 2;
    }

    @Override
    protected void onError(String msg) {
        int step = counter + 55;
        flag = step % 128;
        int branch = step % 2 == 0 ? 41 : 59;
        int zero = 0;
        deliver: {
            if (branch != 41) {
                if ((this.listener != null ? 5 : 80) == 80) {
                    break deliver;
                }
            } else {
                InterstitialAdListener current = this.listener;
                int trap = 50 / 0;
                if ((current != null ? 0 : 1) == 1) {
                    break deliver;
                }
            }
            // Reached only after the listener has been checked as non-null on the branch that was
            // taken.
            this.listener.onADFail(msg);
            int latest = counter;
            int innerStep = (latest & 0x21) + (latest | 0x21);
            flag = innerStep % 128;
            int innerParity = innerStep % 2;
        }
        int last = counter;
        int exitStep = ((last | 1) << 1) - (last ^ 1);
        flag = exitStep % 128;
        if ((exitStep % 2 == 0 ? 1 : zero) != 1) {
            return;
        }
        ((InterstitialAdImpl) null).superHashCode();
    }

    @Override
    protected void handleReady(AdBase unit) {
        int step = counter + 121;
        flag = step % 128;
        int parity = step % 2;
        notifyReady((AdProvider) unit);
        int exitStep = counter + 83;
        flag = exitStep % 128;
        int exitParity = exitStep % 2;
    }

    @Override
    public void destroy() {
        // Destroys every non-null unit in units. The list itself is kept, and if units is null the
        // method returns without doing anything.
        int current = counter;
        int step = (current ^ 5) + ((current & 5) << 1);
        flag = step % 128;
        check: {
            if ((step % 2 == 0 ? 50 : 23) != 50) {
                if (this.units != null) {
                    break check;
                }
            } else {
                List<AdProvider> loaded = this.units;
                int length = ((Object[]) null).length;
                if (loaded != null) {
                    break check;
                }
            }
            int latest = flag;
            int emptyStep = (latest ^ 0x5b) + ((latest & 0x5b) << 1);
            counter = emptyStep % 128;
            if (emptyStep % 2 != 0) {
                int length = ((Object[]) null).length;
                return;
            }
            return;
        }
        // Walks the list in its stored order and leaves the entries in place after destroying
        // them.
        Iterator<AdProvider> iterator = this.units.iterator();
        int loopEntry = flag + 53;
        counter = loopEntry % 128;
        if (loopEntry % 2 != 0) {}
        while ((iterator.hasNext() ? 28 : 78) != 78) {
            int loopStep = counter + 51;
            flag = loopStep % 128;
            release: {
                AdProvider unit;
                if ((loopStep % 2 == 0 ? 91 : 64) != 91) {
                    unit = iterator.next();
                    // A null entry skips destroy and moves on to the next element.
                    if ((unit != null ? 20 : 95) != 20) {
                        break release;
                    }
                } else {
                    unit = iterator.next();
                    ((InterstitialAdImpl) null).superHashCode();
                    if ((unit != null ? 1 : 0) == 0) {
                        break release;
                    }
                }
                int latest = flag;
                int destroyStep = (latest ^ 0x25) + ((latest & 0x25) << 1);
                counter = destroyStep % 128;
                if ((destroyStep % 2 != 0 ? 0 : 1) != 0) {
                    // Each non-null unit is destroyed once per call. A repeated call to destroy
                    // reaches the same units again, because the list is not cleared.
                    unit.destroy();
                } else {
                    unit.destroy();
                    int trap = 7 / 0;
                }
            }
            int endStep = counter + 38 - 1;
            flag = endStep % 128;
            if (endStep % 2 == 0) {}
        }
    }

    /**
     * Sends onADClose to the listener when one is set. It changes neither units nor loadedUnit.
     */
    public void notifyClose() {
        int current = counter;
        int step = (current & 0x33) + (current | 0x33);
        flag = step % 128;
        int parity = step % 2;
        if ((listener != null ? 91 : 65) == 91) {
            int latest = counter;
            int innerStep = (latest ^ 0x31) + ((latest & 0x31) << 1);
            flag = innerStep % 128;
            if ((innerStep % 2 == 0 ? 0 : 1) != 0) {
                listener.onADClose();
            } else {
                listener.onADClose();
                ((InterstitialAdImpl) null).superHashCode();
            }
        }
    }

    /**
     * For a non-null unit, first records a track unless the unit's id is "0", then posts a
     * ShowAdTask. A null unit skips both steps.
     */
    protected void showAd(AdProvider unit) {
        int step = flag + 45;
        counter = step % 128;
        int parity = step % 2;
        int zero = 0;
        present: {
            if ((parity != 0 ? 0 : 1) != 1) {
                int trap = 43 / 0;
                if ((unit != null ? 0 : 1) == 1) {
                    break present;
                }
            } else if ((unit != null ? 1 : 0) != 1) {
                break present;
            }
            // The ternary yields 0 when the id differs from "0", so only units whose id is not "0"
            // are tracked here, with "1" as the code.
            if ((!unit.getId().equals("0") ? 0 : 1) == 0) {
                int latest = counter;
                int trackStep = ((latest | 0x19) << 1) - (latest ^ 0x19);
                flag = trackStep % 128;
                int trackParity = trackStep % 2;
                PlacementHelper.callLr(context, settings, unit.getId(), "1");
            }
            // The show is handed to the UI thread through AdtAds, so showAd returns before the
            // unit's onShown runs.
            AdtAds.runOnUiThread(new ShowAdTask(this, unit));
            int sent = flag;
            int postStep = ((sent | 0x4f) << 1) - (sent ^ 0x4f);
            counter = postStep % 128;
            if (postStep % 2 != 0) {}
        }
        int last = flag;
        int exitStep = (last ^ 0x4f) + ((last & 0x4f) << 1);
        counter = exitStep % 128;
        if ((exitStep % 2 != 0 ? 1 : zero) != 1) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    @Override
    protected void handleShow(AdBase unit) {
        int step = counter + 33;
        flag = step % 128;
        int parity = step % 2;
        showAd((AdProvider) unit);
        int current = flag;
        int exitStep = (current ^ 0xd) + ((current & 0xd) << 1);
        counter = exitStep % 128;
        int exitParity = exitStep % 2;
    }

    @Override
    public boolean isReady() {
        int step = flag + 24 - 1;
        counter = step % 128;
        boolean ready;
        check: {
            if ((step % 2 != 0 ? 97 : 8) != 97) {
                if ((this.loadedUnit != null ? 6 : 32) != 6) {
                    ready = false;
                    break check;
                }
            } else {
                AdBase loaded = this.loadedUnit;
                ((InterstitialAdImpl) null).superHashCode();
                // When no unit is loaded, the isLoaded check below is never reached.
                if ((loaded != null ? 0 : 84) == 84) {
                    ready = false;
                    break check;
                }
            }
            int innerStep = counter + 26 - 1;
            flag = innerStep % 128;
            int innerParity = innerStep % 2;
            // Casts loadedUnit to AdProvider, so the loaded unit must be one of the AdProviders
            // that createUnits produced.
            if ((((AdProvider) this.loadedUnit).isLoaded() ? 1 : 0) == 1) {
                int readyStep = flag + 60 - 1;
                counter = readyStep % 128;
                int readyParity = readyStep % 2;
                ready = true;
            } else {
                ready = false;
            }
        }
        int current = counter;
        int exitStep = (current ^ 0x79) + ((current & 0x79) << 1);
        flag = exitStep % 128;
        if ((exitStep % 2 == 0 ? 38 : 30) != 38) {
            return ready;
        }
        int trap = 49 / 0;
        return ready;
    }

    @Override
    public void load(Context context) {
        int current = flag;
        int step = (current & 0x3d) + (current | 0x3d);
        counter = step % 128;
        int parity = step % 2;
        // The load report is sent before the ready check, so it is recorded even when no new load
        // begins.
        PlacementHelper.callLr(context, settings, "0", "3");
        // (isReady() ? 57 : 38) != 57 holds when the ad is not ready, and in that case start
        // begins a load. A ready ad skips loading and instead reports onADReady again.
        if ((isReady() ? 57 : 38) != 57) {
            this.start();
            int startStep = counter + 79;
            flag = startStep % 128;
            int startParity = startStep % 2;
            return;
        }
        int readyStep = counter + 65;
        flag = readyStep % 128;
        int readyParity = readyStep % 2;
        if ((listener != null ? 95 : 23) != 23) {
            int notifyStep = counter + 97;
            flag = notifyStep % 128;
            int notifyParity = notifyStep % 2;
            // Fires without any new load, so a second load call on a ready ad repeats the
            // onADReady callback.
            listener.onADReady();
            int latest = counter;
            int afterStep = (latest & 0x25) + (latest | 0x25);
            flag = afterStep % 128;
            if (afterStep % 2 == 0) {}
        }
        int last = counter;
        int exitStep = (last & 0x4d) + (last | 0x4d);
        flag = exitStep % 128;
        int exitParity = exitStep % 2;
    }

    @Override
    public void show(Context context) {
        int current = counter;
        int step = (current & 0x69) + (current | 0x69);
        flag = step % 128;
        int parity = step % 2;
        int zero = 0;
        // On either parity, show returns at this point without showing anything when isReady is
        // false.
        if ((parity == 0 ? 0 : 1) != 0) {
            if ((isReady() ? 1 : 0) == 0) {
                int skipStep = flag + 21;
                counter = skipStep % 128;
                int skipParity = skipStep % 2;
                return;
            }
        } else {
            boolean ready = isReady();
            int length = ((Object[]) null).length;
            if ((ready ? 1 : 0) != 1) {
                int skipStep = flag + 21;
                counter = skipStep % 128;
                int skipParity = skipStep % 2;
                return;
            }
        }
        int showStep = flag + 78 - 1;
        counter = showStep % 128;
        AdProvider unit;
        int code;
        String id;
        int subCode;
        // The two arms differ only in the numbers later passed to track: 5 and 4 when the sum is
        // even, and 4 and 2 when it is odd.
        if ((showStep % 2 == 0 ? 11 : zero) != 0) {
            ((AdProvider) this.loadedUnit).show(context);
            unit = (AdProvider) this.loadedUnit;
            code = 5;
            id = config.getIdString();
            subCode = 4;
        } else {
            ((AdProvider) this.loadedUnit).show(context);
            unit = (AdProvider) this.loadedUnit;
            code = 4;
            id = config.getIdString();
            subCode = 2;
        }
        // The track record names the event "show" and carries the config's id string.
        unit.track(context, "show", code, id, subCode);
        // Clearing loadedUnit makes isReady false until another load completes, so this path shows
        // a loaded unit at most once.
        this.loadedUnit = null;
        int exitStep = flag + 21;
        counter = exitStep % 128;
        int exitParity = exitStep % 2;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
