/*
 * Abstract base for ad adapters: keeps the AdConfig given at construction for subclasses, which
 * supply loading, refreshing, showing and a start-time flag.
 */
package com.pelderix.ads;

import android.content.Context;

public abstract class AdAdapter extends AdBase {
    protected AdConfig config;

    public AdAdapter(AdConfig config)
    {
        this.config = config;
    }

    public abstract boolean getStartTime();

    public abstract void load(Context context);

    public abstract void refresh(Context context);

    public abstract void show();
}
