package com.cytevia.cttapi;

/**
 * @类名： OnResponseListener
 * @描述：
 *   ApiV2 请求成功的回调; it may run on the network thread, not on the main thread.
 */
public interface OnResponseListener<T> {

    /**
     * For a cached answer ApiV2 calls this at once on the caller's thread.
     */
    void onResponse(T response);
}
