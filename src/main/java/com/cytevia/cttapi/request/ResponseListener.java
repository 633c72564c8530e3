package com.cytevia.cttapi.request;

/**
 * @类名： ResponseListener
 * @描述：
 *   请求成功的回调; it runs on the network thread, not on the main thread.
 */
public interface ResponseListener<T> {

    /**
     * Called only for an answer whose code was 200.
     */
    void onResponse(T response);
}
