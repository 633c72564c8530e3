/*
 * Turns an HTTP response body into plain text by trimming it, Base64-decoding it and reading the
 * bytes as UTF-8, logging both the raw and the decoded forms.
 */
package com.cytevia.cttapi.util;

import java.io.UnsupportedEncodingException;

import com.lidroid.xutils.http.ResponseInfo;

public class RequestUtil {
    private static final String TAG_HTTP = "RequestUtil";

    public static String getResponse(ResponseInfo<String> responseInfo) {

        MCLog.i(TAG_HTTP, "responseInfo.result:"
                + responseInfo.result);

        // Stays empty if decoding throws, including when result is null, so callers get an empty
        // string rather than an exception.
        String response = "";
        try {
            response = new String(Base64
                    .decode(responseInfo.result
                            .trim()), "utf-8");
        } catch (UnsupportedEncodingException e) {
            MCLog.e(TAG_HTTP, "decode:" + e);
        } catch (Exception e) {
            MCLog.e(TAG_HTTP, "decode:" + e);
        }
        MCLog.w(TAG_HTTP, "response:" + response);
        return response;
    }
}
