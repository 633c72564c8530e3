package com.cytevia.cttapi.request;

/**
 * @类名： ErrorListener
 * @描述：
 *   请求失败的回调; it runs on the network thread. code is the server's error code (see
 *   MCErrorCodeUtils, e.g. 1017 when the user already exists), or the HTTP status, or -1 when no
 *   answer arrived.
 */
public interface ErrorListener {

    /**
     * In CttApi each request ends in exactly one of this or ResponseListener.onResponse.
     */
    void onError(int code, Exception exception);
}
