/*
 * Ad record that copies a snapshot of an AdData's fields when it is built and keeps that AdData
 * for JSON round trips. fromJson and toJson read and write only the "data" object, so changes made
 * on this instance are not written back; the one exception is reported, which markReported mirrors
 * into adData.
 */
package com.duapps.ad;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadAdInfo extends AdInfo2 {
    private final int version;
    public String ctaText;
    private int subType;
    int level;
    public String placementId;
    public String extra;
    boolean installed;
    int rank;
    int weight;
    public boolean reported;

    public int impressions;
    public int clickCount;
    public long timestamp;
    public int rating;
    private int flags;
    public String appId;
    int channelType;
    String sourceUrl;
    int index;
    AdConfig adConfig;
    public AdData adData;

    public DownloadAdInfo(AdData adData) {
        this(adData, "");
    }

    /**
     * Fields are copied once, so later edits to adData do not show up here; adData must be
     * non-null.
     */
    public DownloadAdInfo(AdData adData, String extra) {
        super(adData.name, adData.type, adData.packageName);
        this.adData = adData;
        timestamp = adData.timestamp;
        flags = adData.flags;
        appId = adData.appId;
        channelType = adData.channelType;
        sourceUrl = adData.sourceUrl;
        index = adData.index;
        placementId = adData.placementId;
        ctaText = adData.ctaText;
        subType = adData.subType;
        level = adData.level;
        version = adData.version;
        this.extra = extra;
        rank = adData.rank;
        weight = adData.weight;
    }

    public static DownloadAdInfo fromJson(JSONObject jsonObject) throws JSONException {
        JSONObject data = jsonObject.getJSONObject("data");
        // Returns null unless data.channel is exactly "download"; a missing "data" object throws
        // JSONException.
        if ("download".equals(data.optString("channel"))) {
            AdData adData = AdData.fromJson(data);
            return new DownloadAdInfo(adData);
        }
        return null;
    }

    public static JSONObject toJson(DownloadAdInfo downloadAdInfo) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // With no adData the result is an empty object.
        if (downloadAdInfo.adData != null) {
            jsonObject.put("data", AdData.toJson(downloadAdInfo.adData));
        }
        return jsonObject;
    }

    public final void markReported() {
        reported = true;
        adData.reported = true;
    }

    /**
     * Only channelType 2 counts as a download ad; openUrl and openInPlayStore branch on this.
     */
    public final boolean isDownload() {
        return this.channelType == 2;
    }
}
