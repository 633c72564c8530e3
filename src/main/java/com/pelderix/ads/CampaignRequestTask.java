/*
 * Wraps one campaign request as a Runnable so VideoAdService can hand it to an executor. run
 * passes the stored context, placement, host and callback to the owner's requestCampaign and
 * ignores the returned stream.
 */
package com.pelderix.ads;

import android.content.Context;

class CampaignRequestTask implements Runnable {
	final Context context;
	final String host;
	final AdEvents.LoadCallback listener;
	final PlacementInfo placement;
	final VideoAdService owner;

	CampaignRequestTask(final VideoAdService owner, Context context, final PlacementInfo placement, String vpcUrl, AdEvents.LoadCallback loadCallback) {
		this.owner = owner;
		this.context = context;
		this.placement = placement;
		// The base address passed in is kept as host, and requestCampaign appends the request path
		// to it.
		this.host = vpcUrl;
		this.listener = loadCallback;
	}

	@Override
	public void run() {
		this.owner.requestCampaign(this.context, this.placement, this.host, this.listener);
	}
}
