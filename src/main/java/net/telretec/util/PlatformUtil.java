package net.telretec.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.telretec.R;
import net.telretec.auth.Auth;

public class PlatformUtil {
    /**
     * Shares the store's invitation text through the system chooser.
     */
    public static void share(Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ACMarket");
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.acmarket_share_content));
        Intent chooser = Intent.createChooser(sendIntent, "ACMarket");
        // NEW_TASK lets callers pass a non-activity context, such as the application context,
        // which cannot start an activity without it.
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Opens the VIP purchase page for the signed-in user in the browser.
     */
    public static void redirectToVipWebsite(Context context) {
        Intent vipIntent = new Intent(Intent.ACTION_VIEW);
        vipIntent.setData(Uri.parse("https://user.storefront.example/vip/buy/?uuid=" + Auth.getInstance().getUuid()));
        // Same flag as in share, so any context can open the browser.
        vipIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(vipIntent);
    }
}
