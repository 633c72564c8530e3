/*
 * Sends GET and POST requests over HttpURLConnection and packs the request URL, headers and body,
 * plus the response headers and body, into a req/resp JSON record for a ReportCallback. sendGet
 * and sendPost both set up the connection, copy the caller's headers, capture the request
 * properties before connecting, then branch on the status code. A GET with cache_mode 1 also
 * passes its 200 body to cacheReport, which filters it through parseJsonToMap and stores it in the
 * "rv" SharedPreferences. Any Throwable is caught and reported to onError as a one-entry "request
 * error" object rather than rethrown.
 */
package com.pelderix.ads;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.aiming.mdt.sdk.util.Constants;
import com.aiming.mdt.sdk.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpReporter {

    /**
     * Produces {"req":{url,headers,content},"resp":{headers,content}}. Request headers are stored
     * as the Map itself, while response headers are stored as the map's toString text. If a
     * JSONException occurs, the partly filled record is still returned.
     */
    private static JSONObject buildRecord(String url, String requestTxt, HttpURLConnection conn, Map<String, List<String>> requestHeaders, String respContent) {
        JSONObject record = new JSONObject();
        JSONObject request = new JSONObject();
        JSONObject response = new JSONObject();
        try {
            request.put("url", url);
            request.put("headers", requestHeaders);
            request.put("content", requestTxt);
            // Reading response header fields is valid here because both callers call this only
            // after getResponseCode has completed the exchange.
            response.put("headers", conn.getHeaderFields().toString());
            response.put("content", respContent);
            record.put("req", request);
            record.put("resp", response);
        } catch (JSONException e) {
            AdLogger2.logDebug("report errpr");
        }
        return record;
    }

    private static void saveToPrefs(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences("rv", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so
        // the call does not block the network thread.
        editor.apply();
    }

    /**
     * result is filled with req and resp and passed to the callback, so it must be non-null
     * whenever callback is. headers must also be non-null, since it is iterated directly. replace
     * and cache_key only form the preference key, and only when cache_mode is 1.
     */
    public static void sendGet(String url, Map<String, String> headers, ReportCallback callback, int replace, final int cache_mode, final String cache_key, final JSONObject result) {
        HttpURLConnection conn = null;
        //GET请求
        try {
            URL realUrl = new URL(url);
            conn = (HttpURLConnection) realUrl.openConnection();
            final HttpURLConnection finalConn = conn;
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            conn.setRequestProperty("Connection", "close");
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            Iterator<Map.Entry<String, String>> entryIterator = headers.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry<String, String> entry = entryIterator.next();
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
            // 获取此次请求的请求头
            final Map<String, List<String>> requestHeaders = conn.getRequestProperties();
            // The request properties must be read before connect(), because HttpURLConnection
            // rejects getRequestProperties once connected.
            conn.connect();
            int code = conn.getResponseCode();
            // Only exactly 200 counts as success. A 201 or 204 goes to onError, with the status
            // message text as the response content.
            if (code == 200) {
                InputStream inputStream = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
                IOUtil.copy(inputStream, bos);
                String respContent = bos.toString("UTF-8");
                bos.close();
                inputStream.close();
                // Caching runs whether or not a callback was given.
                if (cache_mode == 1) {
                    cacheReport(replace, cache_key, respContent);
                }
                if (callback != null) {
                    JSONObject record = buildRecord(url, "", finalConn, requestHeaders, respContent);
                    result.put("req", record.optJSONObject("req"));
                    result.put("resp", record.optJSONObject("resp"));
                    callback.onSuccess(result);
                }
            } else {
                if (callback != null){
                    JSONObject record = buildRecord(url, "", finalConn, requestHeaders, finalConn.getResponseMessage());
                    result.put("req", record.optJSONObject("req"));
                    result.put("resp", record.optJSONObject("resp"));
                    callback.onError(result);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                try {
                    // On failure the callback gets a fresh object, not the caller's result, and it
                    // holds no req/resp record.
                    callback.onError(new JSONObject().put("request error", e.getMessage()));
                } catch (JSONException je) {
                    AdLogger2.logError("json error", je);
                }
            }
        } finally {
            IOUtil.close(conn);
        }
    }

    /**
     * Turns the top-level JSON object into string values, dropping skipKeys and any value that is
     * empty or the text "null". getString coerces numbers, booleans and nested objects to text.
     * For example, {"a":1,"is_cache":true,"b":null} becomes {"a":"1"}. Returns null when the text
     * is not a JSON object.
     */
    private static Map<String, String> parseJsonToMap(final String jsonStr) {
        final Map<String, String> valueMap = new HashMap<String, String>();
        try {
            final JSONObject jsonObject = new JSONObject(jsonStr);
            final Iterator<String> keyIterator = jsonObject.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                if (!skipKeys.contains(key)) {
                    String value = jsonObject.getString(key);
                    if (!TextUtils.isEmpty(value) && !value.equals("null")) {
                        valueMap.put(key, value);
                    }
                }
            }
        } catch (JSONException e) {
            AdLogger2.logDebug(e.getMessage());
            return null;
        }
        return valueMap;
    }

    /**
     * type matters only for the 500 branch below. The success body is read only when a callback is
     * present.
     */
    public static void sendPost(String url, String content, Map<String, String> headers, int type, final ReportCallback callback, final JSONObject result) {
        HttpURLConnection conn = null;
        try {
            URL realUrl = new URL(url);
            conn = (HttpURLConnection) realUrl.openConnection();
            final HttpURLConnection finalConn = conn;
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setInstanceFollowRedirects(true);
            Iterator<Map.Entry<String, String>> entryIterator = headers.entrySet().iterator();

            while (entryIterator.hasNext()) {
                Map.Entry<String, String> entry = entryIterator.next();
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
            // 获取此次请求的请求头
            final Map<String, List<String>> requestHeaders = conn.getRequestProperties();
            conn.connect();
            // Post 请求不用拼接参数
            OutputStream out = conn.getOutputStream();
            out.write(content.getBytes(Constants.UTF_8));
            out.close();
            // getResponseCode is called only after the output stream is closed, so the full body
            // has been sent before the status is awaited.
            int code = conn.getResponseCode();

            AdLogger2.logDebug("code:" + code);
            AdLogger2.logDebug("url:" + realUrl);
            AdLogger2.logDebug("content:" + content);
            boolean success = code == 200;
            if (success) {
                if (callback != null) {
                    InputStream inputStream = conn.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
                    IOUtil.copy(inputStream, bos);
                    String respContent = bos.toString("UTF-8");
                    bos.close();
                    inputStream.close();
                    JSONObject record = buildRecord(url, content, finalConn, requestHeaders, respContent);
                    result.put("req", record.optJSONObject("req"));
                    result.put("resp", record.optJSONObject("resp"));
                    callback.onSuccess(result);
                }
            } else {
                // session 上报在服务端返回 500 时也按成功回调，并带上错误流内容
                if (code == 500 && type == 2 && url.contains("session") && callback != null) {
                    InputStream inputStream = conn.getErrorStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
                    IOUtil.copy(inputStream, bos);
                    String respContent = bos.toString("UTF-8");
                    bos.close();
                    inputStream.close();
                    JSONObject record = buildRecord(url, content, finalConn, requestHeaders, respContent);
                    result.put("req", record.optJSONObject("req"));
                    result.put("resp", record.optJSONObject("resp"));
                    callback.onSuccess(result);
                } else if (callback != null) {
                    JSONObject record = buildRecord(url, content, finalConn, requestHeaders, finalConn.getResponseMessage());
                    result.put("req", record.optJSONObject("req"));
                    result.put("resp", record.optJSONObject("resp"));
                    callback.onError(result);
                }

            }
        } catch (Throwable e) {
            if (callback != null) {
                try {
                    callback.onError(new JSONObject().put("request error", e.getMessage()));
                } catch (JSONException je) {
                    AdLogger2.logError("json error", je);
                }
            }
        } finally {
            IOUtil.close(conn);
        }
    }

    public interface ReportCallback {
        void onSuccess(JSONObject jsonObject);

        void onError(JSONObject jsonObject);
    }

    /**
     * Only the "is_cache" key is dropped before a response is cached.
     */
    private static final List<String> skipKeys = Collections.singletonList("is_cache");

    /**
     * Does nothing when no Application is available. Otherwise the key is the int and the string
     * joined as text: replace 1 with key "abc" gives "1abc".
     */
    private static void cacheReport(final int replace, final String key, final String respContent) {
        final Application context = AdInfoProvider.getApplication();
        if (context == null) {
            return;
        }

        AdLogger2.logDebug("body:" + respContent);
        Map<String, String> map = parseJsonToMap(respContent);
        String jsonString = map != null ? new JSONObject(map).toString() : null;
        final String newKey = replace + key;
        AdLogger2.logDebug("key:" + newKey);
        AdLogger2.logDebug("conversionJsonString:" + jsonString);
        if (jsonString != null) {
            // 转义双引号后保存
            String conversionJsonString = jsonString.replace("\"", "\\\"");
            saveToPrefs(context, newKey, conversionJsonString);

        } else {
            // A body that did not parse as a JSON object is stored unchanged, with no filtering or
            // quote escaping.
            saveToPrefs(context, newKey, respContent);

        }

    }
}
