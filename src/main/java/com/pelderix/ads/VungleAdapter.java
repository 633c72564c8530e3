/*
 * Adapts the Vungle SDK to the AdProvider contract, reporting load, show, click, close and error
 * events to an InterstitialAdImpl listener. loadAd first needs a context and the VungleInitializer
 * flag. If the SDK is not yet initialized, it starts Vungle.init with the app key stored under "4"
 * in the shell config. If the SDK is already up, it checks isReady and, when an ad is cached,
 * reports ready at once. isReady resolves the adapter's config by slotId, takes the placement
 * settings under getAdUnit() and asks Vungle.canPlayAd with their label. showAd plays the
 * placement and its callbacks send an impression report, show and hide the Danmaku overlay, and
 * notify click and close.
 */
package com.pelderix.ads;

import android.content.Context;
import android.util.Log;

import com.PinkiePie;
import com.admuing.danmaku.Danmaku;
import com.aiming.mdt.sdk.AdtAds;
import com.aiming.mdt.sdk.shell.AdConfigHelper;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import org.json.JSONObject;

public class VungleAdapter  extends AdProvider {

    /**
     * Kept alongside the reference given to super; every callback checks it for null before
     * notifying, so a null listener silently drops all events.
     */
    InterstitialAdImpl listener;
    AdConfig2 adSlot;
    /**
     * Static, so every VungleAdapter instance reads and writes the same pair; each anonymous
     * callback below declares its own static pair that shadows these inside its body.
     */
    static int opState = 1;
    static int opCounter;

    /**
     * Serves as the Vungle placement id for playAd and onAdLoad, and also as the key for
     * AdConfigHelper.getPById in isReady.
     */
    String slotId;
    public VungleAdapter(AdConfig2 adConfig, String adId, InterstitialAdImpl listener) {
        super(listener);
        this.listener = listener;
        this.adSlot = adConfig;
        this.slotId = adId;
    }

    @Override
    public String getAdUnit() {
        int op = ((opCounter | 51) << 1) - (opCounter ^ 51);
        opState = op % 128;
        if (op % 2 == 0) {
            int ignored = 35 / 0;
        }
        // The same "4" key selects the app key in the shell config, the placement settings in
        // isReady and the network id in dispatchEvent and Danmaku.show.
        return "4";
    }
    @Override
    public synchronized void loadAd(final Context context) {
        int op = (opState ^ 1) + ((opState & 1) << 1);
        opCounter = op % 128;
        // A null context is only logged; the listener gets neither a ready nor an error callback,
        // so callers waiting on it hear nothing.
        if (context == null) {
            int op2 = ((opCounter | 41) << 1) - (opCounter ^ 41);
            opState = op2 % 128;
            if (op2 % 2 == 0) {
                Log.d("adt_ads", "empty activity");
                int length = ((Object[]) null).length;
                return;
            }
            Log.d("adt_ads", "empty activity");
            return;
        }

        // This flag is checked before the SDK's own state; when it is false the load fails with
        // "2015" and Vungle.init is never attempted from here.
        if (!VungleInitializer.initialized) {
            int op2 = ((opState | 55) << 1) - (opState ^ 55);
            opCounter = op2 % 128;
            if (listener != null) {
                int op3 = ((opCounter | 47) << 1) - (opCounter ^ 47);
                opState = op3 % 128;
                listener.notifyError(this, "2015");
                if (op3 % 2 == 0) {
                    int ignored = 56 / 0;
                }
            }
            AdLog.log("Vungle was not init");
            return;
        }
        // Used on the already-initialized path, when an ad is cached, and to report an init
        // failure; the package name is stored under the placement id, where onAdStart later reads
        // it back.
        final LoadAdCallback callback = new LoadAdCallback() {
            private static int opState = 1;
            private static int opCounter;

            @Override
            public void onAdLoad(String s) {
                int op = (opCounter ^ 117) + ((opCounter & 117) << 1);
                opState = op % 128;
                if (listener != null) {
                    int op2 = (opCounter & 43) + (opCounter | 43);
                    opState = op2 % 128;
                    listener.notifyReady(VungleAdapter.this);
                }
                AdUtils.savePkgName(context, s);
                int op3 = opState + 49;
                opCounter = op3 % 128;
                if (op3 % 2 != 0) {
                    int ignored = 77 / 0;
                }
            }

            @Override
            public void onError(String s, final Throwable throwable) {
                int op = (opCounter ^ 71) + ((opCounter & 71) << 1);
                opState = op % 128;
                if (listener != null) {
                    int op2 = ((opCounter | 71) << 1) - (opCounter ^ 71);
                    opState = op2 % 128;
                    // The listener receives the throwable's message, which is null for exceptions
                    // created without one.
                    listener.notifyError(VungleAdapter.this, throwable.getMessage());
                    int op3 = opState + 51;
                    opCounter = op3 % 128;
                }
            }
        };

        // Not yet initialized: this path only starts initialization, and on success no ready
        // notification is sent from the code here; only an init failure reaches the listener,
        // through callback.onError.
        if (!Vungle.isInitialized()) {
            ShellConfig shellConfig = AdConfigHelper.getShellConfig(context);
            // Without a shell config there is no app key, so the load ends with "init error"
            // instead of calling Vungle.init.
            if (shellConfig == null) {
                if (listener != null) {
                    int op2 = ((opState | 119) << 1) - (opState ^ 119);
                    opCounter = op2 % 128;
                    listener.notifyError(this, "init error");
                    if (op2 % 2 != 0) {
                        ((VungleAdapter) null).superHashCode();
                    }
                }
                return;
            }
            // The cast assumes the stored value is a String; any other type throws
            // ClassCastException before init starts.
            String appId = (String) shellConfig.getAppKeys().get("4");
            InitCallback op2 = new InitCallback() {
                private static int opState = 1;
                private static int opCounter;

                @Override
                public void onSuccess() {
                    int op = ((opCounter | 11) << 1) - (opCounter ^ 11);
                    opState = op % 128;
                    AdLog.log("vunglePub init success");
                    PinkiePie.DianePie();
                    if (op % 2 == 0) {
                        int length = ((Object[]) null).length;
                    }

                    int op3 = (opCounter ^ 75) + ((opCounter & 75) << 1);
                    opState = op3 % 128;
                    if (op3 % 2 == 0) {
                        int length = ((Object[]) null).length;
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    int op = (opCounter ^ 87) + ((opCounter & 87) << 1);
                    opState = op % 128;
                    AdLog.log("vunglePub init failure: ");
                    // The load callback's onError is reused with slotId, so an init failure
                    // reaches the listener through notifyError with the throwable's message,
                    // exactly like a load error.
                    callback.onError(slotId, throwable);
                    if (op % 2 == 0) {
                        int length = ((Object[]) null).length;
                    }
                    int op3 = (opState ^ 81) + ((opState & 81) << 1);
                    opCounter = op3 % 128;
                }

                @Override
                public void onAutoCacheAdAvailable(String s) {
                    int op = ((opState | 11) << 1) - (opState ^ 11);
                    opCounter = op % 128;
                }
            };
            // Vungle receives the application context instead of the context passed to loadAd.
            Vungle.init(appId,context.getApplicationContext(),op2);
        } else {
            // Already initialized: if isReady is false, PinkiePie.DianePie runs and loadAd returns
            // with no listener callback. Otherwise callback.onAdLoad(slotId) reports ready
            // immediately and saves the package name under slotId.
            int op2 = (opState ^ 33) + ((opState & 33) << 1);
            opCounter = op2 % 128;
            if (op2 % 2 != 0) {
                boolean can = isReady();
                int length = ((Object[]) null).length;
                if (!can) {
                    PinkiePie.DianePie();
                    return;
                }
            } else if (!isReady()) {
                PinkiePie.DianePie();
                return;
            }
            // an ad is already cached for this placement
            callback.onAdLoad(this.slotId);
            int op3 = ((opCounter | 21) << 1) - (opCounter ^ 21);
            opState = op3 % 128;
        }
    }
    @Override
    public void getStartTime() {
        int op = ((opState | 29) << 1) - (opState ^ 29);
        opCounter = op % 128;
        if (op % 2 == 0) {
            return;
        }
        int ignored = 50 / 0;
    }

    @Override
    public void showAd(final Context context) {
        int op = (opState & 85) + (opState | 85);
        opCounter = op % 128;
        // Playback needs both a non-null context and isReady; a missing context logs "empty
        // activity" without any listener callback.
        if (context != null) {
            if (isReady()) {
                // The placement is played with a null ad config, so the SDK's default play
                // settings apply.
                Vungle.playAd(slotId, null, new PlayAdCallback() {
                    private static int opState = 1;
                    private static int opCounter;

                    @Override
                    public void onAdStart(String s) {
                        AdLog.log("onAdStart: " + s);
                        // The config is looked up by the placement id the SDK reports. If none is
                        // found, no impression is sent and no overlay is shown.
                        AdConfig2 cfig = AdConfigHelper.getPById(s);
                        if (cfig == null) {
                            int op = (opCounter & 117) + (opCounter | 117);
                            opState = op % 128;
                            if (op % 2 != 0) {
                                return;
                            }
                            int length = ((Object[]) null).length;
                            return;
                        }
                        String pkgName = AdUtils.getSavedPkgName(context, s);
                        // The impression uses the package name saved by onAdLoad for this
                        // placement id, network id "4", and the id of the adapter's own adSlot
                        // rather than the config just looked up.
                        ReportSender.sendReport(context, new JSONObject(), "/at/impr", pkgName, Integer.toString(4), adSlot.getIdString());
                        // The overlay appears only for configs flagged by isAdMuting, and it uses
                        // the looked-up config's id.
                        if (cfig.isAdMuting()) {
                            int op = (opCounter ^ 69) + ((opCounter & 69) << 1);
                            opState = op % 128;
                            Danmaku.show(context, cfig.getIdString(), "4", pkgName);
                            int op2 = (opState ^ 9) + ((opState & 9) << 1);
                            opCounter = op2 % 128;
                        }
                    }

                    @Override
                    public void onAdEnd(String s, boolean b, boolean b2) {
                        // Everything in the body is inside a catch of Throwable, so exceptions
                        // from the listener, dispatchEvent or runOnUiThread are logged here rather
                        // than propagated to the SDK's caller.
                        try {
                            AdLog.log("onAdEnd: " + s + " ,wasSuccessfulView: " + b + " ,wasCallToActionClicked: " + b2);
                            // b2 is the call-to-action flag from the log line; only then are
                            // notifyClick and the click event dispatched.
                            if (b2) {
                                int op = (opState ^ 27) + ((opState & 27) << 1);
                                opCounter = op % 128;
                                if (op % 2 != 0) {
                                    int ignored = 97 / 0;
                                }
                                if (listener != null) {
                                    int op2 = opState + 72 - 1;
                                    opCounter = op2 % 128;
                                    listener.notifyClick(VungleAdapter.this);
                                    if (op2 % 2 != 0) {
                                        int ignored = 68 / 0;
                                    }
                                }
                                // The click event carries the network id from getAdUnit(), the
                                // placement id and the result of ClickTracker.shouldShow for
                                // adSlot and network 4.
                                AdEventHandler.getInstance().dispatchEvent(context, getAdUnit(), slotId, ClickTracker.shouldShow(adSlot, 4));
                            }
                            // Close is notified whether or not the view completed (b is only
                            // logged), and after any click notification.
                            if (listener != null) {
                                int op = ((opCounter | 81) << 1) - (opCounter ^ 81);
                                opState = op % 128;
                                listener.notifyClose();
                                if (op % 2 == 0) {
                                    int ignored = 32 / 0;
                                }
                            }
                            // Hiding is posted to the UI thread and runs on every ad end,
                            // including when onAdStart never showed the overlay.
                            AdtAds.runOnUiThread(new Runnable() {
                                private static int opState = 1;
                                private static int opCounter;
                                @Override
                                public void run() {
                                    int op = opCounter + 47;
                                    opState = op % 128;
                                    Danmaku.hide();
                                    int op2 = (opCounter & 111) + (opCounter | 111);
                                    opState = op2 % 128;
                                }
                            });

                            int op = opState + 32 - 1;
                            opCounter = op % 128;
                        } catch (Throwable e) {
                            AdLog.log("on AdEnd error", e);
                        }
                        int op = (opState ^ 91) + ((opState & 91) << 1);
                        opCounter = op % 128;
                    }

                    @Override
                    public void onError(String s, Throwable throwable) {
                        int op = opCounter + 86 - 1;
                        opState = op % 128;
                        if (op % 2 == 0) {
                            int ignored = 46 / 0;
                        }
                        if (listener != null) {
                            int op2 = ((opState | 19) << 1) - (opState ^ 19);
                            opCounter = op2 % 128;
                            // Playback errors reach the listener as notifyError with the
                            // throwable's message; onAdEnd is not relied on to close.
                            listener.notifyError(VungleAdapter.this, throwable.getMessage());
                        }
                        int op3 = (opCounter ^ 21) + ((opCounter & 21) << 1);
                        opState = op3 % 128;
                    }
                });
                int op2 = (opCounter ^ 49) + ((opCounter & 49) << 1);
                opState = op2 % 128;
            } else if (listener != null) {
                int op2 = (opState ^ 61) + ((opState & 61) << 1);
                opCounter = op2 % 128;
                listener.notifyError(this, "not ready");
                if (op2 % 2 != 0) {
                    int ignored = 67 / 0;
                }
                int op3 = ((opCounter | 113) << 1) - (opCounter ^ 113);
                opState = op3 % 128;
            }

            int op4 = ((opState | 119) << 1) - (opState ^ 119);
            opCounter = op4 % 128;
            if (op4 % 2 == 0) {
                return;
            }
            ((VungleAdapter) null).superHashCode();
            return;
        }
        int op2 = (opState ^ 43) + ((opState & 43) << 1);
        opCounter = op2 % 128;
        // Reached only when the context is null; the show request is dropped after logging.
        Log.d("adt_ads", "empty activity");

        int op3 = (opState & 9) + (opState | 9);
        opCounter = op3 % 128;
        if (op3 % 2 != 0) {
            ((VungleAdapter) null).superHashCode();
        }

    }

    @Override
    public boolean isReady() {
        int op = (opCounter ^ 55) + ((opCounter & 55) << 1);
        opState = op % 128;
        AdConfig2 adsConfig = AdConfigHelper.getPById(slotId);
        boolean ready = false;
        if (adsConfig != null) {
            Settings settings = (Settings) adsConfig.getPlacements().get(getAdUnit());
            // canPlayAd is asked about the settings label, whereas playAd in showAd is given
            // slotId; readiness therefore depends on both ids naming what the SDK has cached.
            if (settings == null || !Vungle.canPlayAd(settings.getLabel())) {
                int op2 = opState + 82 - 1;
                opCounter = op2 % 128;
            } else {
                int op2 = ((opState | 91) << 1) - (opState ^ 91);
                opCounter = op2 % 128;
                ready = true;
            }
            int op3 = opCounter + 102 - 1;
            opState = op3 % 128;
            return ready;
        }
        int op4 = ((opState | 121) << 1) - (opState ^ 121);
        opCounter = op4 % 128;
        return false;
    }

    private int superHashCode() {
        return super.hashCode();
    }

}
