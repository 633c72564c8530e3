/*
 * Stand-in for xUtils (com.lidroid.xutils), which no registry serves here: the part of its
 * ResponseInfo that the cttapi code uses, the body of an answer as it was read.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
