package com.duapps.ad;

import android.content.Context;
import android.view.View;

import java.util.WeakHashMap;

/**
 * class for process tracking macros in urls which are used for tracking
 * purposes.
 */

public class TrackingMacros {
  
  /**
   * Weak keys let marked views be garbage-collected; the map only records that a view was tracked.
   */
  private static final WeakHashMap<View, Boolean> trackedViews = new WeakHashMap<>();
  private Context appContext;
  private static TrackingMacros instance;

  // macros
  public String[] macroNames = {"[ADVERTISING_ID]", "[APP_PKG_ID]"};
  public String macroValue = "";
  public static boolean debugMode;


  private TrackingMacros(Context context) {
    appContext = context;
  }

  /**
   * The first caller's context is kept for the life of the process, and contexts passed later are
   * ignored.
   */
  public static TrackingMacros getInstance(Context context) {
    if (instance == null) {
      synchronized (TrackingMacros.class) {
        if (instance == null) {
          instance = new TrackingMacros(context);
        }
      }
    }

    return instance;
  }

  // method to indicate view for tracking is viewed.

  public static void markViewTracked(View view) {
    // Marking again leaves a single entry per view.
    trackedViews.put(view, true);
  }
}
