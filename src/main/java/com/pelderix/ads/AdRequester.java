/*
 * Builds ad requests for a placement and posts them to the host stored under HostKeys.sdk, in
 * three forms: a report whose outcome is not returned, a blocking lookup that returns a string
 * array, and a campaign load answered through a LoadCallback. Each path first checks that the
 * shell config exists, that the network is available and that the host is non-empty, then fills a
 * map with the placement size and DeviceInfo parameters. Request bodies are JSON, compressed by
 * gzipCompress and then passed through AesCipher.encryptBytes before being posted as an octet
 * stream. The report and campaign paths queue CallLrTask and ClickTask on LoadExecutor, while
 * loadMoIds does its HTTP call on the calling thread.
 */
package com.pelderix.ads;

import android.content.Context;
import android.text.TextUtils;

import com.aiming.mdt.sdk.shell.AdConfigHelper;
import com.aiming.mdt.sdk.shell.LoadExecutor;
import com.aiming.mdt.sdk.util.Constants;
import com.aiming.mdt.sdk.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequester extends AdEvents {


    /**
     * Single shared instance returned by getInstance; the queued tasks receive this same object as
     * their requester.
     */
    private static final AdRequester instance = new AdRequester();
    public static AdRequester getInstance() {
        return instance;
    }


    /**
     * Queues one report for the placement: time is appended as the t query parameter, and mapp is
     * sent only when it is non-empty. Missing config, no network or an empty host end the call
     * before anything is queued, and the caller gets no result in any case.
     */
    public void sendLr(final Context context, final PlacementInfo placement, final String mapp,
                       final String time) {

        AdLog.debug(String.format("callLR placement : %s",placement.toString()));
        ShellConfig inf = AdConfigHelper.getShellConfig(context);
        if (inf == null) {
            AdLog.debug("initinfo is null return");
            return;
        }
        if(IOUtil.isNetworkUnavailable(context)) {
            AdLog.debug("network unavailable");
            return;
        }

        String host = AdConfigHelper.getHost(context, HostKeys.sdk);
        if (TextUtils.isEmpty(host)) {
            AdLog.debug("empty host");
            return;
        }
        String url_lr = host + "/lr?v=2&plat=1&mv=127&sdkv=4.8.1&t=" + time;

        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        final Map params = new HashMap();
        params.put("pid", placement.getPlacementId());
        params.put("width", Integer.toString(placement.getWidth()));
        params.put("height",Integer.toString(placement.getHeight()));
        params.put("device_id",deviceInfo.getParam("gaid"));
        params.put("con_type",DeviceInfo.getConnectionType(context));
        params.put("maker",deviceInfo.getParam("device_manufacturer"));
        params.put("lang",deviceInfo.getParam("lang_code"));
        params.put("model",deviceInfo.getParam("model"));
        params.put("brand",deviceInfo.getParam("brand"));
        params.put("app_id",deviceInfo.getParam("package_name"));
        params.put("osv", deviceInfo.getParam("os_version"));
        if(!TextUtils.isEmpty(mapp)){
            params.put("mapp", mapp);
        }
        // The raw map is handed over and only turned into JSON on the executor thread, so it
        // should not be changed after this point.
        Runnable task = new CallLrTask(this,params,url_lr,context);
        try{
            // A failure to queue the task is only logged; nothing tells the caller that the report
            // was not sent.
            LoadExecutor.execute(task);
        }catch (Throwable t){
            AdLog.debug("m load execute error :",t);
        }

    }

    /**
     * 获取下发moid
     * @param context
     * @param adLoadParams
     */
    public String[] loadMoIds(final Context context, final PlacementInfo adLoadParams) {
        // Runs the whole round trip on the calling thread, so a call can block for up to the 30 s
        // connect timeout plus the 60 s read timeout set below.
        try {
            AdLog.debug(String.format("load placement : %s", adLoadParams.toString()));
            ShellConfig inf = AdConfigHelper.getShellConfig(context);
            if (inf == null) {
                AdLog.debug("initinfo is null return");
                return null;
            }
            // No network returns null without logging, unlike the other early exits.
            if(IOUtil.isNetworkUnavailable(context)) return null;

            String host = AdConfigHelper.getHost(context, HostKeys.sdk);
            if (!TextUtils.isEmpty(host)) {
                String url_mo = host + "/mo?v=7&plat=1&mv=127&sdkv=4.8.1";

                DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
                Map params = new HashMap();
                String pid = adLoadParams.getPlacementId();
                params.put("pid", pid);
                params.put("width", Integer.toString(adLoadParams.getWidth()));
                params.put("height",Integer.toString(adLoadParams.getHeight()));
                params.put("device_id",deviceInfo.getParam("gaid"));
                params.put("con_type",DeviceInfo.getConnectionType(context));
                params.put("maker",deviceInfo.getParam("device_manufacturer"));
                params.put("model",deviceInfo.getParam("model"));
                params.put("app_id",deviceInfo.getParam("package_name"));
                params.put("lang",deviceInfo.getParam("lang_code"));
                params.put("brand",deviceInfo.getParam("brand"));
                params.put("osv", deviceInfo.getParam("os_version"));
                JSONObject data = new JSONObject(params);
                String ua = deviceInfo.getParam("ua");
                HttpURLConnection urlConnection = null;
                try {
                    // Compression happens before encryption; if encryptBytes gives null, no
                    // connection is opened and the method falls through to the final null.
                    byte[] req = AesCipher.encryptBytes(AdRequester.gzipCompress(data.toString().getBytes(Constants.UTF_8)));
                    AdLog.debug(data.toString());
                    if(!(req == null)) {
                        urlConnection = (HttpURLConnection) new URL(url_mo).openConnection();
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        urlConnection.setUseCaches(false);
                        urlConnection.setRequestProperty("Connection", "close");
                        urlConnection.setRequestProperty("Content-Type", "application/octet-stream");
                        urlConnection.setRequestProperty("User-Agent", ua);
                        urlConnection.setConnectTimeout(30000);
                        urlConnection.setReadTimeout(60000);
                        urlConnection.setInstanceFollowRedirects(true);
                        urlConnection.connect();
                        OutputStream out = urlConnection.getOutputStream();
                        out.write(req);
                        out.flush();
                        out.close();
                        // Only status 200 reads a body; any other code is logged with its message
                        // and ends in null.
                        if (urlConnection.getResponseCode() == 200) {
                            InputStream is = urlConnection.getInputStream();
                            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
                            IOUtil.copy(is, baos);
                            is.close();
                            urlConnection.disconnect();
                            String body = baos.toString("UTF-8");

                            if (!TextUtils.isEmpty(body)) {
                                // The body must be a JSON array, read element by element with
                                // getString, so a body of ["a","b"] yields a two-element array
                                // holding "a" and "b". An empty array [] yields a zero-length
                                // array rather than null, and a non-array body throws
                                // JSONException, which is caught below.
                                JSONArray ids = new JSONArray(body);
                                int len = ids.length();
                                String moids[] = new String[len];
                                for (int i = 0; i < len; i++) {
                                    moids[i] = ids.getString(i);
                                }
                                AdLog.debug("pId:"+pid+" mo:"+Arrays.toString(moids));
                                return moids;
                            } else {
                                // An empty body returns null, the same value used for every
                                // failure.
                                return null;
                            }
                        } else {
                            int code = urlConnection.getResponseCode();
                            String msg = urlConnection.getResponseMessage();
                            AdLog.debug("mo : " + code + " " + msg);
                        }
                    }
                }catch (Throwable e){
                    // Any exception from connecting, writing, reading or parsing is logged here
                    // and leads to the null return at the end.
                    AdLog.debug("cl error:",e);
                } finally {
                    if(urlConnection != null) {
                        try {
                            urlConnection.getInputStream().close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                    }

                    IOUtil.close(urlConnection);
                }
            } else {
                AdLog.debug("empty host");
            }
        } catch (Throwable e) {
            AdLog.debug("load execute error :", e);
        }

        // null covers missing config, no network, empty host, a null encrypted body, a non-200
        // status and any exception.
        return null;
    }
    /**
     * Loads one campaign asynchronously; each early exit (no config, no network, empty host,
     * queueing error) reports its reason through listener.onLoadFailed when listener is non-null,
     * and results from the request arrive later on the executor thread through ClickTask.
     */
    public void sendClick(final Context context, final PlacementInfo adLoadParams, final LoadCallback listener) {
        AdLog.debug(String.format("load placement : %s", adLoadParams.toString()));
        ShellConfig inf = AdConfigHelper.getShellConfig(context);
        if (inf == null) {
            if(listener != null) {
                listener.onLoadFailed("empty init info");
            }
            AdLog.debug("initinfo is null return");
            return;
        }

        if(IOUtil.isNetworkUnavailable(context)) {
            if(!(listener == null)) {
                listener.onLoadFailed("network unavailable");
            }

            return;
        }

        String host = AdConfigHelper.getHost(context, HostKeys.sdk);
        if (TextUtils.isEmpty(host)) {
            AdLog.debug("empty host");
            if(listener != null) {
                listener.onLoadFailed("empty host");
            }
            return;
        }
        String url = host + "/cl?v=7&plat=1&mv=127&sdkv=4.8.1";
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        Map params = new HashMap();
        String placementId = adLoadParams.getPlacementId();
        params.put("pid", placementId);
        params.put("width", Integer.toString(adLoadParams.getWidth()));
        params.put("height",Integer.toString(adLoadParams.getHeight()));
        params.put("device_id",deviceInfo.getParam("gaid"));
        params.put("con_type",DeviceInfo.getConnectionType(context));
        params.put("maker",deviceInfo.getParam("device_manufacturer"));
        params.put("model",deviceInfo.getParam("model"));
        params.put("app_id",deviceInfo.getParam("package_name"));
        params.put("lang",deviceInfo.getParam("lang_code"));
        params.put("brand",deviceInfo.getParam("brand"));
        params.put("osv", deviceInfo.getParam("os_version"));
        JSONObject data = new JSONObject(params);

        try {
            // When the placement's config has a nonzero max impression value, the result of
            // getCidsByPid is added under cids; a JSONException only drops that field and the
            // request is still sent.
            AdConfig2 c = inf.getAdConfig(placementId);
            if(c.getMaxImpr() != 0) {
                data.put("cids", getCidsByPid(context, c));
            }
        } catch (JSONException e) {
            AdLog.debug("cids error");
        }

        String ua = deviceInfo.getParam("ua");

        // The map is converted to JSON here, rather than in the task, so that cids can be added,
        // and the user agent is read now and passed along.
        Runnable task = new ClickTask(this,data,listener,url,ua);
        try{
            LoadExecutor.execute(task);
        }catch (Throwable t){
            AdLog.debug("load execute error :",t);
            if(listener != null) {
                listener.onLoadFailed("load execute error");
            }
        }
    }

    /**
     * Returns the gzip form of data; the stream must be closed before toByteArray because close
     * writes the remaining compressed bytes and the trailer. On IOException the error is logged
     * and the bytes written so far are returned instead of throwing.
     */
    static byte[] gzipCompress(byte[] data) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gz = new GZIPOutputStream(bos);
            gz.write(data);
            gz.close();
        } catch (IOException e) {
            AdLog.debug("gzip compress error.", e);
        }

        return bos.toByteArray();
    }
}
