/*
 * Shows a toast on each connectivity broadcast: one text when InfoUtil reports the network class
 * as "WIFI" and another otherwise. Both toasts depend on the same KEY_MOBILE_ALERT preference,
 * which counts as true when unset.
 */
package net.telretec.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.system.UIMananger;
import net.telretec.util.InfoUtil;
import net.telretec.util.preference.SharedUtil;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network type is read through the application context; the ConnectivityManager
        // fetched above is not used for the decision.
        boolean wiftstate = "WIFI".equals(InfoUtil.getNetworkClass(AppApplication.getContext()));

        if (!wiftstate) {
            boolean alert = SharedUtil.getBoolean(context, SharedUtil.KEY_MOBILE_ALERT, true);
            if (alert) {
                UIMananger.getInstance().showToast(R.string.use_mobile_net);
            }

        } else {
            boolean alert = SharedUtil.getBoolean(context, SharedUtil.KEY_MOBILE_ALERT, true);
            if (alert) {
                UIMananger.getInstance().showToast(R.string.use_wifi_net);
            }
        }
    }
}
