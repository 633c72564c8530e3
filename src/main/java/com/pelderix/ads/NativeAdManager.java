/*
 * Drives native-ad loading for one placement and forwards the results to a NativeAdListener. The
 * constructor stores the listener and calls setup, and createUnits gets the adapters from
 * AdManager. load logs an event and calls the inherited start. The startAdapter, notifyReady and
 * handleClick overrides cast each AdBase to BaseNativeAdapter and turn adapter results into
 * listener calls, sending code "2013" when an adapter has no AdInfo. getNativeViewEvent builds a
 * view from loadedUnit, and destroy releases every adapter.
 */
package com.pelderix.ads;

import android.content.Context;

import com.aiming.mdt.sdk.ad.nativead.INativeEvent;
import com.aiming.mdt.sdk.ad.nativead.INativeViewEvent;
import com.aiming.mdt.sdk.ad.nativead.NativeAdListener;

import java.util.List;

public class NativeAdManager extends BaseAdLoader implements INativeEvent {

    private NativeAdListener listener;

    public NativeAdManager(Context context, AdConfig2 settings, NativeAdListener listener){
        this.listener = listener;
        setup(context, settings, 1);
    }

    @Override
    protected List<BaseNativeAdapter> createUnits(Context context, AdConfig2 settings) {
        return AdManager.getInstance().createAdapters(context, settings, this);
    }

    protected void notifyAdapterReady(BaseNativeAdapter adapter) {
        // This event is logged even when no listener is attached or the adapter has no AdInfo.
        PlacementHelper.callLr(context, settings, "0", "4");
        if (listener != null) {
            if(adapter.getAdInfo() != null){
                listener.onADReady(adapter.getAdInfo());
            }else{
                listener.onADFail("2013");
            }
        }
    }

    @Override
    protected void notifyReady(AdBase unit) {
        // The cast relies on units being the BaseNativeAdapter list from createUnits; any other
        // AdBase would throw ClassCastException.
        notifyAdapterReady((BaseNativeAdapter) unit);
    }

    protected void startNativeAdapter(BaseNativeAdapter adapter) {
        if (adapter != null) {
            // A unit code of "0" skips the start log, while AdMobNativeLoader's "1" is logged with
            // event "1" before its load begins.
            if (!adapter.getAdUnit().equals("0")) {
                PlacementHelper.callLr(context, settings, adapter.getAdUnit(), "1");
            }
            adapter.loadAd();
        }
    }

    @Override
    protected void startAdapter(AdBase unit) {
        startNativeAdapter((BaseNativeAdapter) unit);
    }

    public void handleAdapterClick(BaseNativeAdapter adapter) {
        if(listener != null){
            if(adapter.getAdInfo() != null){
                listener.onADClick(adapter.getAdInfo());
            }else{
                listener.onADFail("2013");
            }
        }
    }

    @Override
    public void handleClick(AdBase unit) {
        handleAdapterClick((BaseNativeAdapter) unit);
    }

    @Override
    protected void onError(String error) {
        if (listener != null){
            listener.onADFail(error);
        }
    }

    @Override
    public void destroy() {
        // Returns quietly when there is no adapter list; null entries in the list are skipped.
        if (units == null) {
            return;
        }
        for (BaseNativeAdapter adapter : units) {
            if (adapter != null) {
                adapter.release();
            }
        }
    }

    @Override
    public INativeViewEvent getNativeViewEvent(Context context) {
        // A null context sends code "2008" to the listener and a missing loaded unit sends "2007";
        // both return null.
        if(context != null){
            if(loadedUnit != null){
                ((BaseNativeAdapter)loadedUnit).reportEvent(context, "getNativeAdview", 5, ScheduledTask.getId(), 1);
                // Each call builds a new view, and AdMobNativeLoader destroys its previous one
                // first.
                return ((BaseNativeAdapter)loadedUnit).createNativeView(context);
            }else{
                if(listener != null){
                    listener.onADFail("2007");
                }
                return null;
            }
        }else{
            if(listener != null){
                listener.onADFail("2008");
            }
            return null;
        }

    }

    @Override
    public void load() {
        PlacementHelper.callLr(context, settings, "0", "3");
        start();
    }
}
