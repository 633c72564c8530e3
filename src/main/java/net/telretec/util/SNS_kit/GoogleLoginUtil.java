package net.telretec.util.SNS_kit;

import android.app.Activity;
import android.util.Log;

/**
 * Google sign-in helper. Google sign-in is not rebuilt here, so this helper never holds a Google
 * session: signing out has nothing to clear.
 */
public class GoogleLoginUtil {

    private static final String TAG = "GoogleLogin";

    private Activity mActivity;

    public GoogleLoginUtil(Activity activity) {
        mActivity = activity;
    }

    public void signOut() {
        // Only logs, so calling it any number of times leaves app state unchanged.
        Log.d(TAG, "sign out: no Google session is held");
    }

}
