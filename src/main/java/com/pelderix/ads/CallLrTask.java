/*
 * Posts one encrypted report built from a parameter map and does not read the response body,
 * logging only a non-200 status or an exception. It runs on the thread LoadExecutor gives it, and
 * gives no result back to the code that queued it.
 */
package com.pelderix.ads;

import android.content.Context;

import com.aiming.mdt.sdk.util.Constants;
import com.aiming.mdt.sdk.util.IOUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

class CallLrTask implements Runnable{

    final AdRequester requester;
    final Map params;
    final String url;
    final Context context;

    CallLrTask(AdRequester requester, Map params, String url, Context context) {
        this.requester = requester;
        this.params = params;
        this.url = url;
        this.context = context;
    }

    @Override
    public void run() {
        HttpURLConnection urlConnection = null;
        try{
            // The map is turned into JSON here on the worker thread, so its contents at run time
            // are what gets sent.
            JSONObject data = new JSONObject(params);

            byte[] req = AesCipher.encryptBytes(AdRequester.gzipCompress(data.toString().getBytes(Constants.UTF_8)));
            if(!(req == null)) {
                urlConnection = (HttpURLConnection)new URL(url).openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setUseCaches(false);
                urlConnection.setRequestProperty("Connection", "close");
                urlConnection.setRequestProperty("Content-Type", "application/octet-stream");
                // The user agent is looked up through the stored context when the request is sent,
                // not when the task is built.
                urlConnection.setRequestProperty("User-Agent", DeviceInfo.getInstance(context).getParam("ua"));
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(60000);
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.connect();
                OutputStream out = urlConnection.getOutputStream();
                out.write(req);
                out.flush();
                out.close();
                // A non-200 status is only logged; there is no retry and no callback.
                if(!(urlConnection.getResponseCode() == 200)) {
                    int code = urlConnection.getResponseCode();
                    String msg = urlConnection.getResponseMessage();
                    AdLog.debug("callLR : " + code + " " + msg);
                }
            } else {
                AdLog.debug("build req data error");
            }
        }catch (Throwable e){
            // Failures in building, encrypting or sending are all caught here and only logged.
            AdLog.debug("callLR error :",e);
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
