/*
 * Stand-in for xUtils (com.lidroid.xutils), which no registry serves here: the part of its
 * RequestParams that the cttapi code uses, the body entity of a POST. The cttapi request classes
 * send that body themselves with okhttp.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

public class RequestParams {

    private HttpEntity bodyEntity;

    public RequestParams() {
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    /**
     * The body set by setBodyEntity, or null when none was set.
     */
    public HttpEntity getEntity() {
        return bodyEntity;
    }
}
