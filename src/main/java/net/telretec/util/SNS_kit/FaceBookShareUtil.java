package net.telretec.util.SNS_kit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import net.telretec.R;

/**
 * Shares a link through the Facebook share dialog. The hosting fragment must pass its
 * onActivityResult calls to onResultCallback, or the listener below never hears the outcome:
 * onSuccess for a done share, onFail for a cancelled or failed one.
 */
public class FaceBookShareUtil {

    private static final String TAG = "FacebookShare";
    private CallbackManager mCallbackManager;

    private Context mContext;
    private OnCallbackListener mOnCallbackListener;

    public interface OnCallbackListener {
        void onSuccess();
        void onFail();
        // the link to share is empty
        void contentError();
    }

    public FaceBookShareUtil(Context context) {
        // Only the application context is kept, so the helper does not hold the activity; it
        // serves resources and SDK setup.
        mContext = context.getApplicationContext();
        // One manager per helper: every dialog registers on it and onResultCallback feeds it.
        mCallbackManager = CallbackManager.Factory.create();
    }

    /**
     * Holds a single listener, so a later call replaces the earlier one.
     */
    public void addCallbackListener(OnCallbackListener onCallbackListener) {
        mOnCallbackListener = onCallbackListener;
    }

    public void shareLinks(String link, Fragment fragment) {
        if (TextUtils.isEmpty(link)) {
            if (mOnCallbackListener != null) {
                mOnCallbackListener.contentError();
            }
            return;
        }
        // Non-empty text goes on as parsed; the Uri overload repeats the empty check.
        shareLinks(Uri.parse(link), fragment);
    }

    /**
     * Opens the share dialog over the fragment's activity. Returns at once; the outcome arrives
     * later through onResultCallback.
     */
    public void shareLinks(Uri uri, Fragment fragment) {
        // Repeated here so direct callers passing a null or empty Uri get the same contentError.
        // The fragment must be attached, since its activity hosts the dialog.
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            if (mOnCallbackListener != null) {
                mOnCallbackListener.contentError();
            }
            return;
        }

        // Set up as FaceBookLoginUtil does, when the user shares, so nothing is sent to Facebook before.
        FacebookSdk.setApplicationId(mContext.getString(R.string.facebook_app_id));
        // The app id is set before sdkInitialize so the SDK starts with it.
        FacebookSdk.sdkInitialize(mContext);

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(uri)
                .build();

        // facebook-share 5.15 takes support-library fragments only, so the dialog is opened on
        // the activity of this androidx fragment, which hands the dialog's result on to it.
        ShareDialog shareDialog = new ShareDialog(fragment.getActivity());
        // mOnCallbackListener is read when the result arrives, so a listener replaced between show
        // and result gets the outcome.
        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (mOnCallbackListener != null) {
                    mOnCallbackListener.onSuccess();
                }
            }

            @Override
            public void onCancel() {
                // Cancelling counts as a failure for the listener; only the log tells it from an
                // error.
                Log.d(TAG, "share on cancel");

                if (mOnCallbackListener != null) {
                    mOnCallbackListener.onFail();
                }
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "share on error: " + error.toString());

                if (mOnCallbackListener != null) {
                    mOnCallbackListener.onFail();
                }
            }
        });
        shareDialog.show(content);
    }

    public void onResultCallback(int requestCode, int resultCode, Intent data) {
        // Passes the result on unchanged; without this call no listener method above ever runs.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
