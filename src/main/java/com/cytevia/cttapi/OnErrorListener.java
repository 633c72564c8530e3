package com.cytevia.cttapi;

/**
 * @类名： OnErrorListener
 * @描述：
 *   ApiV2 请求失败的回调; it runs on the network thread. errorCode is the server's code (see
 *   MCErrorCodeUtils), or the HTTP status, or -1 when no answer arrived.
 */
public interface OnErrorListener {

    /**
     * message is the server's msg, an error code's text, or an exception's toString().
     */
    void onError(int errorCode, String message);
}
