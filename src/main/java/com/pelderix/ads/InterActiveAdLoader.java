/*
 * Loads ad campaigns for placements, either ahead of time or on demand, and reuses a per-placement
 * cached campaign while it has not expired. preload walks the shell config's placements on the
 * calling thread and fetches a campaign through requestCampaign when the cache is missing or
 * stale. It saves the raw response, then caches the campaign's resources. loadPlacement answers
 * from the same cache when it can; otherwise it builds the request JSON and hands it to a LoadTask
 * on LoadExecutor, and that task reports to the callback. preload posts the JSON encrypted as a
 * string to the v=6 query, while LoadTask gzips it before encrypting and posts to v=7.
 */
package com.pelderix.ads;

import android.content.Context;
import android.text.TextUtils;

import com.aiming.mdt.sdk.shell.AdConfigHelper;
import com.aiming.mdt.sdk.shell.LoadExecutor;
import com.aiming.mdt.sdk.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton: the nested holder class is initialized on the first getInstance call,
 * and class initialization makes that creation thread-safe.
 */
public class InterActiveAdLoader extends AdEvents {

    private InterActiveAdLoader() {
    }

    private static final class InstanceHolder {
        private static InterActiveAdLoader instance = new InterActiveAdLoader();
    }

    public static InterActiveAdLoader getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Blocks on network I/O for every placement whose cache is stale. The host is fetched but
     * never checked for emptiness here, unlike loadPlacement, which rejects an empty host before
     * requesting.
     */
    public void preload(final Context context) throws Exception {
        AdLog.d("InterActiveAdService start dopreload-----------");
        ShellConfig shellConfig = AdConfigHelper.getShellConfig(context);
        String host = AdConfigHelper.getHost(context, HostKeys.sdk);
        if (shellConfig == null) {
            AdLog.d("initinfo is null return");
            return;
        }
        // collect the ids of all placements of type 3 (app wall)
        ArrayList<String> arrayList = new ArrayList<>();
        for (AdConfig2 adConfig2 : shellConfig.getPlacements().values()) {
            if (adConfig2.getType() != 3) {
                continue;
            }
            arrayList.add(adConfig2.getIdString());
        }
        // Each id gets a fresh PlacementInfo with only the id set, so width and height are sent as
        // whatever its getters return when unset.
        for (String placementId : arrayList) {
            AdLog.d("preload appwall : " + placementId);
            PlacementInfo placementInfo = new PlacementInfo();
            placementInfo.setPlacementId(placementId);
            AdLog.d(String.format("preload placement : %s", placementInfo.toString()));
            Ad2 cachedCampaign = getCachedCampaign(context, placementId);
            // The cache counts as valid while now <= expireAt. With expireAt = 1000 and now = 1000
            // the cache is used here, while loadPlacement's strict < check would fetch again.
            if (cachedCampaign != null && System.currentTimeMillis() - cachedCampaign.getExpireAt() <= 0L) {
                AdLog.d("preload use cache campaign :" + cachedCampaign.toString());
            } else {
                // requestCampaign returns the raw body only after checking that it parses to at
                // least one campaign. The body is saved as-is and then read back from the cache,
                // so what preload uses is what saveCampaigns stored.
                ByteArrayOutputStream requestCampaign = requestCampaign(context, placementInfo, host);
                if (requestCampaign != null) {
                    saveCampaigns(context, placementId, requestCampaign);
                    cachedCampaign = getCachedCampaign(context, placementId);
                }
            }
            // A failed fetch or unreadable cache skips only this placement and moves on to the
            // next id.
            if (cachedCampaign == null) {
                AdLog.d("preload loadCampaign error");
                continue;
            }
            // An empty or null resource list returns from preload entirely, so placements later in
            // the list are not processed.
            if (cachedCampaign.getResources() == null || cachedCampaign.getResources().isEmpty()) {
                AdLog.d("empty resources stop preload");
                return;
            }
            ResourceDownloader.cacheResources(context, cachedCampaign.getResources());
        }
    }

    /**
     * Returns without any network work when the campaign comes from cache or a precondition fails.
     * Otherwise the outcome arrives later from LoadTask.run, not from this method. A null callback
     * is allowed, and outcomes are then only logged.
     */
    public void loadPlacement(Context context, PlacementInfo placementInfo, AdEvents.LoadCallback callback) {
        AdLog.d(String.format("load placement : %s", placementInfo.toString()));
        ShellConfig shellConfig = AdConfigHelper.getShellConfig(context);
        String host = AdConfigHelper.getHost(context, HostKeys.sdk);
        if (checkInitState(context, shellConfig, host, callback)) {
            return;
        }
        Ad2 cachedCampaign = getCachedCampaign(context, placementInfo.getPlacementId());
        // Strictly before expiry; at now == expireAt a new request is made.
        if (cachedCampaign != null && System.currentTimeMillis() < cachedCampaign.getExpireAt()) {
            AdLog.d("use cache campaign :" + cachedCampaign.getCampaignId());
            if (callback != null) {
                callback.onCampaignLoaded(cachedCampaign);
            }
            return;
        }
        String url = host + "/cl?v=7&plat=1&mv=127&sdkv=4.8.1";
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        HashMap hashMap = new HashMap();
        String placementId = placementInfo.getPlacementId();
        hashMap.put("pid", placementId);
        hashMap.put("width", Integer.toString(placementInfo.getWidth()));
        hashMap.put("height", Integer.toString(placementInfo.getHeight()));
        hashMap.put("device_id", deviceInfo.getParam("gaid"));
        hashMap.put("con_type", DeviceInfo.getConnectionType(context));
        hashMap.put("maker", deviceInfo.getParam("device_manufacturer"));
        hashMap.put("model", deviceInfo.getParam("model"));
        hashMap.put("brand", deviceInfo.getParam("brand"));
        hashMap.put("osv", deviceInfo.getParam("os_version"));
        JSONObject jSONObject = new JSONObject(hashMap);
        AdConfig2 adConfig2 = null;
        try {
            if (shellConfig != null) {
                adConfig2 = shellConfig.getPlacement(placementId);
            }
            // cids is added only when the placement's getMaxImpr is nonzero. A JSONException here
            // only drops cids, and the request still goes out.
            if (adConfig2 != null && adConfig2.getMaxImpr() != 0) {
                jSONObject.put("cids", getCidsByPid(context, adConfig2));
            }
        } catch (JSONException e) {
            AdLog.d("cids error");
        }
        String userAgent = deviceInfo.getParam("ua");
        // The task receives plain JSON; compression and encryption happen inside its run method.
        LoadTask task = new LoadTask(this, jSONObject, callback, url, userAgent);
        // If the executor throws instead of accepting the task, LoadTask never runs, so the
        // failure is reported to the callback here.
        try {
            LoadExecutor.execute(task);
        } catch (Throwable th) {
            AdLog.d("load execute error :", th);
            if (callback != null) {
                callback.onLoadFailed("load execute error");
            }
        }
    }

    /**
     * Synchronous request used by preload. Returns the response buffer for saveCampaigns, or null
     * on any failure; the cause is only logged and nothing is thrown.
     */
    private ByteArrayOutputStream requestCampaign(Context context, PlacementInfo placementInfo, String host) {
        AdLog.d(String.format("loadCampaign : %s", placementInfo.toString()));
        String url = host + "/cl?v=6&plat=1&mv=127&sdkv=4.8.1";
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        HashMap hashMap = new HashMap();
        String placementId = placementInfo.getPlacementId();
        hashMap.put("pid", placementId);
        hashMap.put("width", Integer.toString(placementInfo.getWidth()));
        hashMap.put("height", Integer.toString(placementInfo.getHeight()));
        hashMap.put("device_id", deviceInfo.getParam("gaid"));
        hashMap.put("con_type", DeviceInfo.getConnectionType(context));
        hashMap.put("maker", deviceInfo.getParam("device_manufacturer"));
        hashMap.put("model", deviceInfo.getParam("model"));
        hashMap.put("brand", deviceInfo.getParam("brand"));
        hashMap.put("osv", deviceInfo.getParam("os_version"));
        JSONObject jSONObject = new JSONObject(hashMap);
        try {
            // The placement is looked up through AdConfigHelper.getPById here, whereas
            // loadPlacement asks the ShellConfig it already holds.
            AdConfig2 adConfigByPid = AdConfigHelper.getPById(placementId);
            if (adConfigByPid != null && adConfigByPid.getMaxImpr() != 0) {
                jSONObject.put("cids", getCidsByPid(context, adConfigByPid));
            }
        } catch (JSONException e) {
            AdLog.d("cids error");
        }
        HttpURLConnection httpURLConnection = null;
        try {
            // Encrypts the uncompressed JSON; a null result means the body could not be built and
            // no connection is opened.
            byte[] requestData = AesCipher.encryptString(jSONObject.toString());
            AdLog.d(jSONObject.toString());
            if (requestData == null) {
                AdLog.d("build req data error");
                return null;
            }
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("Connection", "close");
            httpURLConnection.setRequestProperty("Content-Type", "application/octet-stream");
            httpURLConnection.setRequestProperty("User-Agent", DeviceInfo.getInstance(context).getParam("ua"));
            // Timeouts are in milliseconds: 30 s to connect and 60 s to read.
            httpURLConnection.setConnectTimeout(30000);
            httpURLConnection.setReadTimeout(60000);
            httpURLConnection.setInstanceFollowRedirects(true);
            httpURLConnection.connect();
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(requestData);
            outputStream.flush();
            outputStream.close();
            if (httpURLConnection.getResponseCode() == 200) {
                InputStream inputStream = httpURLConnection.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
                IOUtil.copy(inputStream, byteArrayOutputStream);
                inputStream.close();
                httpURLConnection.disconnect();
                String response = byteArrayOutputStream.toString("UTF-8");
                if (TextUtils.isEmpty(response)) {
                    AdLog.d("empty body");
                    return null;
                }
                PlacementConfig campaignList = parseCampaignList(response);
                // Parsing only validates the body. The popped campaign is logged and discarded,
                // and the caller re-reads it from what saveCampaigns stores.
                if (campaignList != null && campaignList.getCampaigns().size() > 0) {
                    Ad2 ad2 = (Ad2) campaignList.getCampaigns().pop();
                    if (ad2 != null) {
                        AdLog.d("campaign:" + ad2.getCampaignId());
                        return byteArrayOutputStream;
                    }
                }
                AdLog.d("empty campaign");
            } else {
                AdLog.d("cl : " + (httpURLConnection.getResponseCode() + " " + httpURLConnection.getResponseMessage()));
            }
            // Reached on a non-200 status and when no campaign was parsed; both return null.
            return null;
        } catch (Throwable th) {
            AdLog.d("cl error:", th);
            return null;
        } finally {
            // Runs on every exit, including the early returns. An IOException from reopening the
            // input stream, for example after a failed connect, is logged and does not escape.
            if (httpURLConnection != null) {
                try {
                    httpURLConnection.getInputStream().close();
                } catch (IOException e) {
                    AdLog.d(" interactive loadAd: ", e);
                }
            }
            IOUtil.close(httpURLConnection);
        }
    }

    /**
     * Reports the first failing precondition to the callback; returns true when loading must stop.
     */
    private boolean checkInitState(Context context, ShellConfig shellConfig, String host, AdEvents.LoadCallback loadCallback) {
        // Checks run in a fixed order and stop at the first failure. For example, a null config
        // with no network reports only "empty init info". The network-unavailable case reports to
        // the callback without logging.
        if (shellConfig == null) {
            if (loadCallback != null) {
                loadCallback.onLoadFailed("empty init info");
            }
            AdLog.d("initinfo is null return");
            return true;
        }
        if (IOUtil.isNetworkUnavailable(context)) {
            if (loadCallback != null) {
                loadCallback.onLoadFailed("network unavailable");
            }
            return true;
        }
        if (TextUtils.isEmpty(host)) {
            AdLog.d("empty host");
            if (loadCallback != null) {
                loadCallback.onLoadFailed("empty host");
            }
            return true;
        }
        return false;
    }

    /**
     * Package-private so LoadTask can compress the request before encryption. Closing the gzip
     * stream writes its trailer. On IOException the bytes written so far, possibly none, are
     * returned instead of null.
     */
    static byte[] gzipCompress(byte[] bArr) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gZIPOutputStream.write(bArr);
            gZIPOutputStream.close();
        } catch (IOException e) {
            AdLog.d("gzip compress error.", e);
        }
        return byteArrayOutputStream.toByteArray();
    }
}
