package net.telretec.util.SNS_kit;

import android.app.Activity;
import android.util.Log;

/**
 * Twitter sign-in helper. Twitter sign-in is not rebuilt here, so this helper never holds a
 * Twitter session: signing out has nothing to clear.
 */
public class TwitterLoginUtil {

    private static final String TAG = "TwitterLogin";

    private Activity mActivity;

    public TwitterLoginUtil(Activity activity) {
        mActivity = activity;
    }

    public void signOut() {
        // Only logs, so calling it any number of times leaves app state unchanged.
        Log.d(TAG, "sign out: no Twitter session is held");
    }

}
