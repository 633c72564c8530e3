package com.duapps.ad;

import android.content.Context;
import android.support.annotation.NonNull;

import com.duapps.ad.mraid.banner.base.MraidController;

/**
 * Factory class for creating {@link MraidController} instances.
 */
public final class MraidControllerFactory {

    protected static MraidControllerFactory instance = new MraidControllerFactory();

    /**
     * Creates mraid instance
     * @param context context
     * @return mraid controller instance
     */
    public static MraidController createController(@NonNull Context context, @NonNull AdSpec adSpec) {
            // Each call returns a new controller; nothing is cached or shared.
            return new MraidController(context, adSpec);
    }
}
