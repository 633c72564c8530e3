/*
 * Base class for the offer wall tabs: onAttach reads the "pid" and "pos" arguments and casts the
 * activity to TabHost, and onPause and onResume pass visibility to onVisibilityChanged only when
 * the host's current position equals this tab's position.
 */
package com.duapps.ad;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * tab页面父类
 */
public class BaseOfferWallFragment extends Fragment{
	public interface TabHost {
		int getCurrentPosition();
	}
	
	public void onVisibilityChanged(boolean visible) {
		
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity.getApplicationContext();
		// Throws ClassCastException if the activity does not implement TabHost.
		this.host = (TabHost) activity;
		this.pid = getArguments().getInt("pid");
		this.position = getArguments().getInt("pos");
	}

	@Override
	public void onPause() {
		super.onPause();
		if (this.host.getCurrentPosition() == this.position) {
			onVisibilityChanged(false);
		}
	}

    @Override
    public void onResume() {
    	super.onResume();
    	if (this.host.getCurrentPosition() == this.position) {
        	onVisibilityChanged(true);
    	}
    }

	protected TabHost host;
	boolean visible = false;
	protected int position = -1;
	protected Context context;
	protected int pid;
}
