/*
 * Performs one campaign request for InterActiveAdLoader.loadPlacement. The request JSON is UTF-8
 * encoded, gzip-compressed, encrypted and POSTed to url with the given user agent, and the
 * response is parsed by the owner's parseCampaignList. Outcomes go to the callback:
 * onCampaignLoaded with a popped campaign, or onLoadFailed with a short reason.
 */
package com.pelderix.ads;

import android.text.TextUtils;

import com.aiming.mdt.sdk.util.Constants;
import com.aiming.mdt.sdk.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends the campaign request and reports the result to the callback.
 */
class LoadTask implements Runnable {
    /**
     * Used only to reach parseCampaignList. Keeping it lets the task parse the response the same
     * way as the synchronous preload path.
     */
    private final InterActiveAdLoader owner;
    final AdEvents.LoadCallback callback;
    final String url;
    final String userAgent;
    final JSONObject requestBody;

    LoadTask(final InterActiveAdLoader interActiveAdLoader, final JSONObject requestBody,
             final AdEvents.LoadCallback callback, final String url, final String userAgent) {
        this.owner = interActiveAdLoader;
        this.requestBody = requestBody;
        this.callback = callback;
        this.url = url;
        this.userAgent = userAgent;
    }

    @Override
    public void run() {
        HttpURLConnection httpURLConnection = null;
        try {
            // Compression runs before encryption. A null result stops the task before any
            // connection is opened, so the finally block has nothing to close.
            byte[] requestData = AesCipher.encryptBytes(InterActiveAdLoader.gzipCompress(requestBody.toString().getBytes(Constants.UTF_8)));
            AdLog.d(requestBody.toString());
            if (requestData == null) {
                if (callback != null) {
                    callback.onLoadFailed("build req data error");
                }
                return;
            }
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("Connection", "close");
            httpURLConnection.setRequestProperty("Content-Type", "application/octet-stream");
            httpURLConnection.setRequestProperty("User-Agent", userAgent);
            httpURLConnection.addRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setConnectTimeout(30000);
            httpURLConnection.setReadTimeout(60000);
            httpURLConnection.setInstanceFollowRedirects(true);
            httpURLConnection.connect();
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(requestData);
            outputStream.flush();
            outputStream.close();
            // Any non-200 status is reported as "empty campaign", the same reason used for parse
            // failures and exceptions. The callback cannot tell these cases apart; the status code
            // is only logged.
            if (httpURLConnection.getResponseCode() != 200) {
                AdLog.d("cl : " + (httpURLConnection.getResponseCode() + " " + httpURLConnection.getResponseMessage()));
                if (callback != null) {
                    callback.onLoadFailed("empty campaign");
                }
                return;
            }
            InputStream inputStream = httpURLConnection.getInputStream();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
            IOUtil.copy(inputStream, byteArrayOutputStream);
            inputStream.close();
            httpURLConnection.disconnect();
            String response = byteArrayOutputStream.toString("UTF-8");
            if (TextUtils.isEmpty(response)) {
                if (callback != null) {
                    callback.onLoadFailed("empty body");
                }
                return;
            }
            PlacementConfig campaignList = owner.parseCampaignList(response);
            if (campaignList != null && campaignList.getCampaigns().size() > 0) {
                // Only one campaign is taken from the parsed list; any others are dropped with it.
                Ad2 ad2 = (Ad2) campaignList.getCampaigns().pop();
                if (ad2 != null) {
                    AdLog.d("campaign:" + ad2.getCampaignId());
                    if (callback != null) {
                        callback.onCampaignLoaded(ad2);
                    }
                    return;
                }
            }
            if (callback != null) {
                callback.onLoadFailed("empty campaign");
            }
        } catch (Throwable th) {
            AdLog.d("cl error:", th);
            if (callback != null) {
                callback.onLoadFailed("empty campaign");
            }
        } finally {
            // Closes the response stream on every exit path. An IOException from getInputStream,
            // as after a failed connect, is only logged.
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
}
