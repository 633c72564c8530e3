package net.telretec.util.SNS_kit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;

/**
 * Shares a link on Facebook. Stand-in for the Facebook share dialog (facebook-share), which can't
 * run here: every share is reported as failed through the listener, and nothing is sent. The
 * hosting fragment passes its onActivityResult calls to onResultCallback.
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
        mContext = context.getApplicationContext();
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
        shareLinks(Uri.parse(link), fragment);
    }

    /**
     * Facebook's share dialog can't run here: the Facebook SDK needs Facebook's servers, which this
     * build must not reach. So no dialog opens, and the share is reported as failed.
     */
    public void shareLinks(Uri uri, Fragment fragment) {
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            if (mOnCallbackListener != null) {
                mOnCallbackListener.contentError();
            }
            return;
        }

        Log.e(TAG, "share on error: Facebook can't be reached here, " + uri + " is not shared");
        if (mOnCallbackListener != null) {
            mOnCallbackListener.onFail();
        }
    }

    public void onResultCallback(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
