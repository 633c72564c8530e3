/*
 * Holds one ad report record as a serializable bean with plain getters and setters. Its toString
 * renders most of the fields as a JSON-style object in which every value, numeric ones included,
 * is written as a quoted string.
 */
package com.pelderix.ads;

import java.io.Serializable;

public class AdReportInfo implements Serializable {

    private String content;
    private String url;
    private int method;
    private int id;
    private int isRv;
    private String rvName;
    private String extraInfo;
    private int contentType;
    private String activityKind;
    private String extraData;

    public int getIsRv() {
        return this.isRv;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return this.content;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMethod() {
        return this.method;
    }

    public void setIsRv(int isRv) {
        this.isRv = isRv;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public int getId() {
        return this.id;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getUrl() {
        return this.url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRvName(String rvName) {
        this.rvName = rvName;
    }

    public int getContentType() {
        return this.contentType;
    }

    public String getRvName() {
        return this.rvName;
    }

    public void setActivityKind(String activityKind) {
        this.activityKind = activityKind;
    }

    @Override
    public String toString() {
        // Only content has its double quotes escaped, so content must be non-null or replace
        // throws a NullPointerException. An id of 7 appears as "id":"7", a null url prints as the
        // text null, and extraInfo and extraData are not written at all.
        String tmp = "{\"id\":\"" + id + "\", \"url\":\"" + url + "\", \"content\":\"" + content.replace("\"", "\\\"") + "\", \"method\":\"" + method + "\", \"is_rv\":\"" + isRv + "\", \"rv_name\":\"" + rvName + "\", \"content_type\":\"" + contentType + "\", \"activitykind\":\"" + activityKind + "\"}";
        return tmp;
    }

}
