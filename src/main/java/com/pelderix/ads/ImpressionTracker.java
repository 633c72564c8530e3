/*
 * Records that an ad campaign was displayed. It adds one to a per-day counter in shared
 * preferences, sends a request to each of the campaign's impression tracker URLs in the
 * background, and then marks the campaign as shown so later calls for it return early.
 * displayCampaign drives this flow. The set of shown campaigns lives only in memory on the
 * singleton, while the saved counters persist.
 */
package com.pelderix.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.aiming.mdt.sdk.shell.LoadExecutor;
import com.aiming.mdt.sdk.util.IOUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public class ImpressionTracker {

    /**
     * Campaigns already reported; whether two materials match depends on AdMaterial's equals and
     * hashCode.
     */
    private final Set<AdMaterial> shownCampaigns = new HashSet<>();

    private ImpressionTracker() {
    }

    public static ImpressionTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void saveImpressionInfo(Context context, AdMaterial adMaterial, String adTrackingId) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("c_cache", Context.MODE_PRIVATE);
            String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            // One entry per day, tracking id and campaign, e.g. "<yyyyMMdd>_t1_c9" for tracking id
            // t1 and campaign c9, so counts start over each day.
            String key = date + "_" + adTrackingId + "_" + adMaterial.getCampaignId();

            String json = prefs.getString(key, "");
            JSONObject jsonObject = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);

            jsonObject.put("cid", adMaterial.getCampaignId());
            // A missing field reads as 0, so the first impression of the day stores 1.
            int impressions = jsonObject.optInt("impr_count");
            jsonObject.put("impr_count", ++impressions);
            jsonObject.put("last_impr", System.currentTimeMillis());
            String newJson = jsonObject.toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, newJson);
            editor.apply();
        } catch (Throwable t) {
            // Failures here are only logged, so the tracker requests still go out.
            AdLog.error("saveClInfo error :", t);
        }
    }

    private void requestImpression(final String url) {

        LoadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL u = new URL(url.trim());
                    conn = (HttpURLConnection) u.openConnection();
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.setInstanceFollowRedirects(true);
                    // Only the response code is read and logged, never the body; the finally block
                    // closes the stream and the connection.
                    conn.connect();

                    AdLog.debug("impr success :" + conn.getResponseCode() + " " + conn.getResponseMessage());
                } catch (Throwable e) {
                    AdLog.error("impr error :", e);
                } finally {
                    if (conn != null) {
                        try {
                            conn.getInputStream().close();
                        } catch (IOException e) {
                            AdLog.error("imprRequest error", e);
                        }
                    }
                    IOUtil.close(conn);
                }
            }
        });
    }

    public void displayCampaign(Context context, AdMaterial adMaterial, String adTrackingId) {
        AdLog.debug(String.format("disp placement : %s", adTrackingId));
        if (adMaterial == null) {
            AdLog.debug("campaign not exist in click param");
            return;
        }

        if (shownCampaigns.contains(adMaterial)) {
            AdLog.debug("campaign has show");
            return;
        }

        // Counted before the tracker requests, so the count rises even if a request later fails to
        // schedule.
        saveImpressionInfo(context, adMaterial, adTrackingId);

        for (String dispUrl : adMaterial.getImpTrackers()) {
            try {
                requestImpression(dispUrl);
            } catch (Exception e) {
                AdLog.error("dispUrls error", e);
                // Returning here skips the add below, so the campaign is not marked shown and a
                // later call will count it and send requests again.
                return;
            }
        }

        shownCampaigns.add(adMaterial);
    }

    private static final class InstanceHolder {
        static final ImpressionTracker INSTANCE = new ImpressionTracker();
    }
}
