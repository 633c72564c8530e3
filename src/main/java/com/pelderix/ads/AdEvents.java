/*
 * Stores, reads and deletes a per-placement campaigns file named "P-" plus the placement id under
 * the SDK root directory, and tracks per-day impression limits in the "c_cache" preferences.
 * saveCampaigns writes raw server bytes to that file; getCachedCampaign reads it back as UTF-8 and
 * passes it to parseCampaignList, which turns the JSON into a PlacementConfig holding an ordered
 * list of AdMaterial. deleteCampaigns removes the same file, so all three must keep building the
 * name the same way. getCidsByPid reads the impression cache separately to list campaign cids to
 * exclude, and prunes entries from earlier days as a side effect.
 */
package com.pelderix.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.aiming.mdt.sdk.util.FileUtil;
import com.aiming.mdt.sdk.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdEvents {

    /**
     * Delete the cached campaigns file of the given placement
     *
     * @param zone     ad placement id
     */
    public void deleteCampaigns(Context context, String zone) {
        AdLog.debug("delete campaigns");
        // A null context or an empty zone makes this a no-op, since neither a root directory nor a
        // file name can be built.
        if (context != null) {
            if (TextUtils.isEmpty(zone)) {
                return;
            }
            File file = new File(FileUtil.getRootFile(context), String.format("P-%s", new Object[]{zone}));
            if (file.exists()) {
                // The boolean result of delete is only logged; a failed delete leaves the stale
                // file for the next read.
                Object[] objArr = new Object[]{file.delete()};
                AdLog.debug(String.format("delete cache campaigns %s", objArr));
            }
        }
    }

    /**
     * Get the first cached campaign of a placement from local cache.
     *
     * @param zone        the placement
     * @return the cached campaign, or null if there is none
     */
    AdMaterial getCachedCampaign(Context context, String zone) {
        AdLog.debug("get cached campaigns");
        File rootFile = FileUtil.getRootFile(context);
        // A null result is treated as "nothing cached" and returns null before any parsing.
        String read = IOUtil.toString(new File(rootFile, String.format("P-%s", new Object[]{zone})), "UTF-8");
        AdMaterial adMaterial = null;

        if (read == null) {
            return null;
        }

        PlacementConfig parsePlacement;
        // Any parse failure, including malformed JSON thrown by the JSONObject constructor, is
        // logged and handled the same as an empty cache.
        try {
            parsePlacement = parseCampaignList(read);
        } catch (Exception e) {
            AdLog.debug("convertCampaignList error ", e);
            parsePlacement = null;
        }
        if (parsePlacement != null) {
            if (parsePlacement.getCampaigns().size() > 0) {
                // pop removes the head of the LinkedList, which is the first element of the JSON
                // "campaigns" array, because parseCampaignList adds entries in array order. Only
                // the parsed copy is changed; the file on disk keeps all campaigns.
                adMaterial = (AdMaterial) parsePlacement.getCampaigns().pop();
                if (adMaterial != null) {
                    AdLog.debug("cached campaign:" + adMaterial.getName());
                }
            }
        }
        return adMaterial;
    }

    /**
     * Save the campaigns output stream to file named by zoneId
     *
     * @param zone        the ad placement id
     * @param outputBytes the campaigns output stream
     *                    根据ZONEID保存广告
     */
    void saveCampaigns(Context context, String zone, ByteArrayOutputStream outputBytes) {
        AdLog.debug("save campaigns");
        if (TextUtils.isEmpty(zone)) {
            return;
        }
        // A null stream writes nothing and leaves any earlier file in place.
        if (outputBytes != null) {
            File file = new File(FileUtil.getRootFile(context), String.format("P-%s", new Object[]{zone}));
            FileOutputStream fileOutputStream = null;
            try {
                // FileOutputStream truncates an existing file, so each save replaces the previous
                // campaigns for this zone. If writeTo fails part way, the error is only logged and
                // the file may hold partial JSON, which getCachedCampaign would then fail to parse
                // and report as no campaign.
                fileOutputStream = new FileOutputStream(file);
                outputBytes.writeTo(fileOutputStream);
            } catch (IOException e) {
                AdLog.debug("write bytes error", e);
            } finally {
                IOUtil.close(fileOutputStream);
            }
        }
    }

    /**
     * Invalid JSON at the top level throws to the caller. A missing "campaigns" array gives a
     * PlacementConfig with an empty list. Missing per-campaign fields fall back to org.json
     * defaults: "" for strings, 0 for ints and longs, NaN for optDouble, and false where a default
     * is given.
     */
    PlacementConfig parseCampaignList(String campaigns) throws Exception {
        JSONObject jSONObject = new JSONObject(campaigns);
        PlacementConfig placementConfig = new PlacementConfig();
        LinkedList<AdMaterial> linkedList = new LinkedList<>();
        JSONArray optJSONArray = jSONObject.optJSONArray("campaigns");
        if (optJSONArray != null) {
            int length = optJSONArray.length();
            int i5 = 0;
            while (i5 < length) {
                JSONObject optJSONObject = optJSONArray.optJSONObject(i5);
                AdMaterial adMaterial = new AdMaterial();
                // The whole campaign object is kept as its JSON string, so fields not mapped below
                // remain available.
                adMaterial.setAdvertiser(optJSONObject.toString());
                adMaterial.setCampaignId(optJSONObject.optString("campaign_id"));
                adMaterial.setAdId(optJSONObject.optString("ad_id"));
                adMaterial.setApkUrl(optJSONObject.optString("apk_url"));
                adMaterial.setTitle(optJSONObject.optString("title"));
                adMaterial.setDescription(optJSONObject.optString("description"));
                adMaterial.setAdUrl(optJSONObject.optString("ad_url"));
                adMaterial.setCacheVideo(optJSONObject.optBoolean("cache_video", false));
                adMaterial.setIconUrl(optJSONObject.optString("icon_url"));
                adMaterial.setCid(optJSONObject.optString("cid"));
                // The JSON key "sc" feeds the score; for example {"sc":5} sets score 5, and an
                // absent key gives 0.
                adMaterial.setScore(optJSONObject.optInt("sc"));
                adMaterial.setVideoUrl(optJSONObject.optString("video_url"));
                adMaterial.setPlayUrl(optJSONObject.optString("play_url"));
                adMaterial.setPackageName(optJSONObject.optString("app_id"));
                adMaterial.setWebview(optJSONObject.optBoolean("is_webview", false));
                adMaterial.setMainImgUrl(optJSONObject.optString("mainimg_url"));
                adMaterial.setResourceMd5(optJSONObject.optString("resource_md5"));
                adMaterial.setGooglePlayId(optJSONObject.optString("google_store_id"));
                adMaterial.setRating(optJSONObject.optDouble("rating"));
                adMaterial.setAdType(optJSONObject.optString("ad_type"));
                adMaterial.setAction(optJSONObject.optInt("action"));
                adMaterial.setExpireAt(optJSONObject.optLong("expire_at"));
                ArrayList<String> impTrackers = new ArrayList<>();
                JSONArray optJSONArray2 = optJSONObject.optJSONArray("imptrackers");
                if (optJSONArray2 != null) {
                    int length2 = optJSONArray2.length();
                    for (int i6 = 0; i6 < length2; i6++) {
                        String optString = optJSONArray2.optString(i6);
                        // Empty or missing tracker entries are dropped, so ["a","",null] yields
                        // only "a"; the same filter applies to click trackers and resources.
                        if (!TextUtils.isEmpty(optString)) {
                            impTrackers.add(optString);
                        }
                    }
                }
                adMaterial.setImpTrackers(impTrackers);
                ArrayList<String> clickTrackers = new ArrayList<>();
                optJSONArray2 = optJSONObject.optJSONArray("clktrackers");
                if (optJSONArray2 != null) {
                    int length4 = optJSONArray2.length();
                    for (int i2 = 0; i2 < length4; i2++) {
                        String optString2 = optJSONArray2.optString(i2);
                        if (!TextUtils.isEmpty(optString2)) {
                            clickTrackers.add(optString2);
                        }
                    }
                }
                adMaterial.setClickTrackers(clickTrackers);
                ArrayList<String> resources = new ArrayList<>();
                optJSONArray2 = optJSONObject.optJSONArray("resources");
                if (optJSONArray2 != null) {
                    int length5 = optJSONArray2.length();
                    for (int i7 = 0; i7 < length5; i7++) {
                        String optString3 = optJSONArray2.optString(i7);
                        if (!TextUtils.isEmpty(optString3)) {
                            resources.add(optString3);
                        }
                    }
                }
                adMaterial.setResources(resources);
                linkedList.add(adMaterial);
                i5++;
            }
        }
        placementConfig.setCampaigns(linkedList);
        // A missing skip-seconds key yields 0.
        placementConfig.setAllowSkipSeconds(jSONObject.optInt("placement_conf_allow_skip_seconds"));
        return placementConfig;
    }

    /**
     * Collects the cids of today's entries for the placement that reached the
     * impression cap or were shown within the impression interval, and removes
     * the entries of earlier days.
     */
    JSONArray getCidsByPid(Context context, AdConfig2 adConfig2) {
        JSONArray jSONArray = new JSONArray();
        try {
            // Keys are expected to start with the day formatted as yyyyMMdd, then "_" and the
            // placement id, and values are JSON strings with impr_count, last_impr and cid.
            SharedPreferences sharedPreferences = context.getSharedPreferences("c_cache", Context.MODE_PRIVATE);

            // Locale.US keeps the date digits ASCII so keys written on any device locale compare
            // correctly with startsWith.
            String format = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            String placementPrefix = format + "_" + adConfig2.getId();
            // Keys from other days are gathered here and removed only after the scan, in one
            // editor batch, instead of being changed while the getAll map is iterated.
            List staleKeys = new ArrayList();
            Iterator it = sharedPreferences.getAll().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = (String) entry.getKey();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                // Any key not starting with today's date counts as stale, whatever placement it
                // belongs to.
                if (!key.startsWith(format)) {
                    staleKeys.add(key);
                    continue;
                }
                if (!key.startsWith(placementPrefix)) {
                    continue;
                }
                JSONObject jSONObject = new JSONObject((String) entry.getValue());
                int optInt = jSONObject.optInt("impr_count");
                long optLong = jSONObject.optLong("last_impr");
                // last_impr is compared to currentTimeMillis, so it is in epoch milliseconds. With
                // a cap of 3 and impr_count 3 the cid is listed; with an interval of 30 seconds
                // and last_impr 10,000 ms ago, 10,000 < 30,000 also lists it.
                if (optInt >= adConfig2.getImpressionCap()
                        || System.currentTimeMillis() - optLong < adConfig2.getImpressionIntervalSeconds() * 1000) {
                    jSONArray.put(jSONObject.optLong("cid"));
                }
            }
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Iterator it2 = staleKeys.iterator();
            while (it2.hasNext()) {
                edit.remove((String) it2.next());
            }
            // apply updates the in-memory preferences at once and writes to disk asynchronously.
            edit.apply();
        } catch (Throwable th) {
            AdLog.debug("getCidsByPid error", th);
        }
        return jSONArray;
    }

    /**
     * Receives either a loaded campaign or a failure message string.
     */
    public interface LoadCallback {
        void onCampaignLoaded(AdMaterial adMaterial);

        void onLoadFailed(String str);
    }
}
