/*
 * Returns a load result as a code with data, or a code with a message.
 */
package com.duapps.ad;

/**
 * 加载数据后给调用方的回调接口。
 */
interface LoadCallback<T> {
    void onSuccess(int code, T data);

    void onFailure(int code, String message);
}
