package com.duapps.ad;

import android.support.annotation.Nullable;

import com.duapps.ad.mraid.banner.base.MraidController;

/**
 * Class contains Mraid instances.
 */
public final class MraidAdHolder extends BaseMraidAd {
  @Nullable
  public MraidController controller;
  @Nullable
  public AdCallback callback;
  /**
   * May be null; the listeners check it before reporting.
   */
  public AdData adData;
  public boolean ready = false;
}
