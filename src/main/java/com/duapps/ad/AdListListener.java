/*
 * Listener told when a batch of ads arrives or fails.
 */
package com.duapps.ad;

public interface AdListListener {

    void onAdsArrival();

    void onAdsError();

}
