/*
 * Template for ads that show in a separate activity and hear its events by local broadcast. load
 * first checks the server extras for an HTML body and lets the subclass parse them. It then reads
 * the broadcast id from the local extras and registers a forwarding receiver for that id. Finally
 * it has the subclass launch its activity.
 */
package com.duapps.ad;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.duapps.ad.mraid.interstitial.MraidEventForwardingBroadcastReceiver;

import java.util.Map;

public abstract class BroadcastAdBase extends AdBase {
	
    protected Context context;
    private MraidEventForwardingBroadcastReceiver forwardingReceiver;
    protected long broadcastId;
  
    protected abstract void parseResponse(Map<String, String> responseHeaders);

    protected abstract void launchActivity(AdCallback callback, AdData adData);

    public abstract void show();

    public final void load(final Context context, final AdCallback adCallback,
                           final Map<String, Object> localExtras, final Map<String, String> serverExtras, AdData adData) {
        this.context = context;

        // Without the HTML body nothing can be shown, so the load fails early, before any receiver
        // is registered.
        if (!serverExtras.containsKey("Html-Response-Body")) {
            adCallback.onError(MraidState.NETWORK_INVALID_STATE);
            return;
        }

        parseResponse(serverExtras);
        
        try {
            // A missing id and an id of another type both end as an internal error.
            Long identifier = (Long) localExtras.get("broadcastIdentifier");
            if (identifier == null) {
                adCallback.onError(MraidState.INTERNAL_ERROR);
                return;
            }
            broadcastId = identifier;
        } catch (ClassCastException e) {
           adCallback.onError(MraidState.INTERNAL_ERROR);
           return;
        }
        forwardingReceiver = new MraidEventForwardingBroadcastReceiver(adCallback, broadcastId);
        forwardingReceiver.context = context;
        LocalBroadcastManager.getInstance(forwardingReceiver.context).registerReceiver(forwardingReceiver,
                forwardingReceiver.getIntentFilter());

        launchActivity(adCallback, adData);
    }

    
}
