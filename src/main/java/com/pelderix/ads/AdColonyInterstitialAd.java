/*
 * Wraps an AdColony interstitial as a BaseAdController and forwards the SDK's fill, open, click
 * and close callbacks to a VideoAdManager, along with whether a reward was earned. showAd clears
 * the held interstitial and registers this object as AdColony's reward listener. A filled request
 * stores the new interstitial, and isReady checks it for expiry. On open, an impression is
 * reported with a product id read from AdColony's cached data file, and a Danmaku overlay is shown
 * if enabled. On close, the reward flag is passed on and then reset.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.PinkiePie;
import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.admuing.danmaku.Danmaku;
import com.aiming.mdt.sdk.AdtAds;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AdColonyInterstitialAd extends BaseAdController implements AdColonyRewardListener {
    /**
     * When true, the Danmaku overlay is shown on open and hidden on close and in initAd.
     */
    boolean danmakuEnabled;
    VideoAdManager listener;
    private String placementId6;
    AdColonyInterstitial interstitial = null;
    /**
     * Set by onReward when a reward succeeds, then reported and reset in onClosed so it does not
     * carry into the next ad.
     */
    boolean rewarded = false;
    AdConfig2 config;

    public AdColonyInterstitialAd(AdConfig2 conf, String pid, boolean enableDanmaku, VideoAdManager listener) {
        this.listener = listener;
        this.danmakuEnabled = enableDanmaku;
        config = conf;
        placementId6 = pid;
    }

    // Extracts the product id from AdColony's cached data file, or returns "" if none is found.
    private static String readProductId(Context context) {
        // Stays empty if the file is missing, has no match, or parsing throws, because the catch
        // returns before any assignment.
        String productID = "";
        try {
            String filePath = context.getFilesDir().getAbsolutePath() + "/adc3/data/422de421e0f4e019426b9abfd780746bc40740eb";
            File iuf = new File(filePath);

            if (iuf.exists()) {
                String line = "";
                StringBuilder stringBuilder = new StringBuilder();
                InputStream inputStream = new FileInputStream(iuf);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                while (true) {
                    line = bufferedReader.readLine();
                    if (line != null) {
                        stringBuilder.append(line);
                    } else {
                        break;
                    }
                }
                bufferedReader.close();
                inputStream.close();
                String resultStr = stringBuilder.toString();
                // Three encodings are tried in order: JSON quoted, URL-encoded, then plain query
                // form. The offsets 13, 13 and 11 are the lengths of those prefixes. For example,
                // the text a&product_id=42&b matches only the third, giving 42 up to the next
                // ampersand.
                if (resultStr.contains("product_id")) {
                    int id1 = resultStr.indexOf("product_id\":\"");
                    int id2 = resultStr.indexOf("product_id%3D");
                    int id3 = resultStr.indexOf("product_id=");
                    if (id1 != -1) {
                        String productID1 = resultStr.substring(id1 + 13, resultStr.length());
                        // If no closing quote follows, indexOf gives -1, substring throws, and the
                        // catch leaves the id empty.
                        productID = productID1.substring(0, productID1.indexOf("\""));

                    } else if (id2 != -1) {
                        String productID2 = resultStr.substring(id2 + 13, resultStr.length());
                        productID = productID2.substring(0, productID2.indexOf("%"));

                    } else if (id3 != -1) {
                        String productID3 = resultStr.substring(id3 + 11, resultStr.length());
                        productID = productID3.substring(0, productID3.indexOf("&"));
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return productID;
    }

    @Override
    public String getAdUnit() {
        return "6";
    }

    @Override
    public void loadAd(Activity activity) {
        if (null == activity) {
            Log.d("adt_ads", "empty activity");
            return;
        }
        // Readiness depends only on the held interstitial and its expiry, not on the unit string
        // passed here.
        if (isReady(config.getIdString())) {
            PinkiePie.DianePieNull();
        } else {
            AdLog.debug("AdColony show but not ready");
        }
    }

    @Override
    public void initAd(Context context) {

        // Releases any previously held interstitial before the controller is set up again.
        if (interstitial != null) {
            interstitial.destroy();
        }

        // close danmaku
        if (danmakuEnabled) {
            Danmaku.hide();
        }

    }

    @Override
    public boolean isReady(String adunit) {
        // False until onRequestFilled has stored an interstitial, and false again once showAd
        // clears it.
        return null != interstitial && !interstitial.isExpired();
    }

    @Override
    public void showAd(Activity activity) {
        if (null == activity) {
            Log.d("adt_ads", "empty activity");
            return;
        }
        // Cleared so isReady stays false until a new request fills.
        interstitial = null;
        new AdColonyInterstitialListener() {
            @Override
            public void onClicked(AdColonyInterstitial adColonyInterstitial) {
                AdLog.debug("AdColony-onClicked");
                if (null != listener) {
                    listener.onAdClicked(activity, AdColonyInterstitialAd.this, adColonyInterstitial.getZoneID());
                }
            }

            @Override
            public void onClosed(AdColonyInterstitial adColonyInterstitial) {
                AdLog.debug("AdColony-onClosed");
                if (null != listener) {
                    // Passes the reward state gathered since the last close, which is cleared
                    // below only after the listener has read it.
                    listener.onAdClosed(activity, adColonyInterstitial.getZoneID(), rewarded);
                }
                // Hiding the overlay touches views, so the work is posted to the UI thread.
                AdtAds.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (danmakuEnabled) {
                            Danmaku.hide();
                        }
                    }
                });
                rewarded = false;
            }

            @Override
            public void onOpened(AdColonyInterstitial adColonyInterstitial) {
                AdLog.debug("AdColony-onOpened");
                String pid = readProductId(activity);
                // The impression report carries the scraped product id, which may be empty, and
                // the config id.
                AdReporter.report(activity, new JSONObject(), "/at/impr", pid, Integer.toString(5), config.getIdString());
                if (danmakuEnabled) {
                    Danmaku.show(activity, config.getIdString(), "6", pid);
                }
            }

            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                AdLog.debug("AdColony-onRequestFilled");
                interstitial = adColonyInterstitial;
                if (null != listener) {
                    listener.onAdLoaded(activity, AdColonyInterstitialAd.this, adColonyInterstitial.getZoneID());
                }
            }

            @Override
            public void onRequestNotFilled(AdColonyZone adColonyZone) {
                AdLog.debug("AdColony-onRequestNotFilled");
                if (null != listener) {
                    listener.onAdLoadFailed(activity, AdColonyInterstitialAd.this, "2001", adColonyZone.getZoneID());
                }
            }
        };
        // Registers this object so that onReward can set the flag that onClosed reads.
        AdColony.setRewardListener(this);
        PinkiePie.DianePieNull();
    }

    @Override
    public void onReward(AdColonyReward adColonyReward) {
        // A failed reward leaves the flag as it was rather than clearing it.
        if (!adColonyReward.success()) {
        } else {
            rewarded = true;
        }
    }
}
