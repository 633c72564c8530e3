/*
 * Posts an encrypted campaign request on a worker thread and turns the response into a callback on
 * the listener. A 200 body is parsed by requester.parseCampaignList, and one campaign popped from
 * the result goes to onCampaignLoaded, while the other outcomes call onLoadFailed with a short
 * reason. With a null listener the request is still made but no outcome is reported.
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

class ClickTask implements Runnable{
    final AdRequester requester;
    final JSONObject body;
    final AdEvents.LoadCallback listener;
    final String url;
    /**
     * Read by the caller before queueing, so every request from this task carries the same
     * User-Agent.
     */
    final String userAgent;

    ClickTask(AdRequester requester, JSONObject body, AdEvents.LoadCallback listener, String url, String userAgent) {
        this.requester = requester;
        this.body = body;
        this.listener = listener;
        this.url = url;
        this.userAgent = userAgent;
    }

    @Override
    public void run() {

        HttpURLConnection urlConnection = null;

        try {
            // The JSON body is serialized at run time, after the caller has already added any cids
            // field.
            byte[] req = AesCipher.encryptBytes(AdRequester.gzipCompress(body.toString().getBytes(Constants.UTF_8)));
            AdLog.debug(body.toString());
            if(!(req == null)) {
                urlConnection = (HttpURLConnection)new URL(url).openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setUseCaches(false);
                urlConnection.setRequestProperty("Connection", "close");
                urlConnection.setRequestProperty("Content-Type", "application/octet-stream");
                urlConnection.setRequestProperty("User-Agent", userAgent);
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(60000);
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.connect();
                OutputStream out = urlConnection.getOutputStream();
                out.write(req);
                out.flush();
                out.close();
                if(urlConnection.getResponseCode() == 200) {
                    InputStream is = urlConnection.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
                    IOUtil.copy(is, baos);
                    is.close();
                    urlConnection.disconnect();
                    String body = baos.toString("UTF-8");
                    if(!(TextUtils.isEmpty(body))) {
                        // A null config and an empty campaign list both fall through to
                        // onLoadFailed with the "empty campaign" reason.
                        PlacementConfig config = requester.parseCampaignList(body);
                        if(config != null && config.getCampaigns().size() > 0) {
                            // pop takes a single campaign from the list; only that one is reported
                            // and the rest are not used.
                            Ad2 campaign = (Ad2) config.getCampaigns().pop();
                            if(campaign!=null){
                                AdLog.debug("campaign:"+campaign.getCampaignId());
                                if(!(listener != null)) {
                                    return;
                                }

                                listener.onCampaignLoaded(campaign);
                                return;
                            }
                        }

                        // Reached when pop returned null or the list was null or empty.
                        if(!(listener != null)) {
                            return;
                        }

                        listener.onLoadFailed("empty campaign");
                        return;
                    }

                    // Reached only for a 200 response with an empty body.
                    if(!(listener != null)) {
                        return;
                    }

                    listener.onLoadFailed("empty body");
                    return;
                }

                // A non-200 status is reported with the same "empty campaign" reason as an empty
                // list, so the listener cannot tell the two apart.
                int code = urlConnection.getResponseCode();
                String msg = urlConnection.getResponseMessage();
                AdLog.debug("cl : " + code + " " + msg);
                if(!(listener == null)) {
                    listener.onLoadFailed("empty campaign");
                }
            } else {
                // encryptBytes returned null, so no connection was opened.
                if(!(listener == null)) {
                    listener.onLoadFailed("build req data error");
                }
            }
        }catch (Throwable e){
            AdLog.debug("cl error:",e);
            // Exceptions also report "empty campaign", so network errors and parse errors reach
            // the listener with the same reason.
            if(listener != null) {
                listener.onLoadFailed("empty campaign");
            }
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
    }
}
