package com.cytevia.cttapi.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * @类名： RequestParamUtil
 * @描述：
 *   请求参数签名: turns the fields of a request into the body the SDK server reads, the Base64 of
 *   a JSON object holding every field plus "md5_sign", the MD5 (lower-case hex) of the fields
 *   joined as "key=value&key=value" in ascending key order. A null value is sent, and signed, as
 *   an empty string.
 */
public class RequestParamUtil {

    private static final String TAG = "RequestParamUtil";

    public static String getRequestParamString(Map<String, String> params) {
        // The TreeMap orders keys ascending, so the signed string does not depend on the order of
        // the caller's map.
        Map<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null is replaced before both signing and JSON, so they agree. Example: {b=2, a=null}
            // signs "a=&b=2".
            sorted.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        StringBuilder signSource = new StringBuilder();
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : sorted.entrySet()) {
                if (signSource.length() > 0) {
                    signSource.append('&');
                }
                signSource.append(entry.getKey()).append('=').append(entry.getValue());
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            // md5_sign is added after the loop, so it is not part of its own source, and it
            // replaces any field of that name.
            jsonObject.put("md5_sign", md5(signSource.toString()));
        } catch (JSONException e) {
            MCLog.e(TAG, "getRequestParamString:" + e);
        }
        return Base64.encode(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Two lower-case hex digits per byte, so the sign is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 must exist on every Java platform, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
