package com.mintegral.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Mintegral SDK object, which no registry serves here. It keeps the app id and
 * key it is initialized with; ad networks are not rebuilt, so preloading fetches nothing.
 */
public class MIntegralSDK {
    private static final String APP_ID = "appId";
    private static final String APP_KEY = "appKey";

    private Map<String, String> configuration;
    private Context context;

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(APP_ID, appId);
        map.put(APP_KEY, appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context) {
        this.configuration = configuration;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void preload(Map<String, Object> properties) {
    }
}
