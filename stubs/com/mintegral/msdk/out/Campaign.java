package com.mintegral.msdk.out;

/**
 * Stand-in for Mintegral's Campaign (one native ad), which no registry serves here. It holds the
 * ad's texts and icon URL; the stand-in loads no ads, so none is ever made.
 */
public class Campaign {
    private String appName;
    private String appDesc;
    private String iconUrl;
    private String adCall;

    public String getAppName() {
        return appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAdCall() {
        return adCall;
    }
}
