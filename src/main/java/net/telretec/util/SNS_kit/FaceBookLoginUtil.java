/*
 * Signs a user in to Firebase with a Facebook account. signIn starts the Facebook login flow for
 * the activity. The host activity must pass its onActivityResult arguments to onResultCallBack so
 * the CallbackManager can deliver the result to the callback registered in the constructor. A
 * successful Facebook login hands its access token to handleFacebookAccessToken, which trades it
 * for a Firebase credential. The single OnSuccessListener hears of a completed Firebase sign-in or
 * a Facebook error.
 */
package net.telretec.util.SNS_kit;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Arrays;

import net.telretec.R;

public class FaceBookLoginUtil {

    private static final String TAG = "FacebookLogin";
    /**
     * Created in the constructor. onResultCallBack forwards activity results to it, so it must
     * exist before any result arrives.
     */
    private CallbackManager mCallbackManager;

    private FirebaseAuth mAuth;
    private Activity mActivity;
    private LoginManager loginManager;
    /**
     * Holds at most one listener, and addOnSuccessListener replaces it. While it is null, outcomes
     * are only logged.
     */
    private OnSuccessListener mOnSuccessListener;

    public interface OnSuccessListener {
        void onSuccess();
        void onFail(FacebookException excpetion);
    }

    public FaceBookLoginUtil(Activity activity) {
        mActivity = activity;
        mAuth = FirebaseAuth.getInstance();
        // The application id is read from a string resource and set before sdkInitialize, so the
        // SDK starts with it.
        FacebookSdk.setApplicationId(mActivity.getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(mActivity);
        AppEventsLogger.activateApp(mActivity);

        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }

        // Cancel only logs and never reaches the listener, errors reach onFail, and success
        // continues into the Firebase exchange.
        getLoginManager().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "login on cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e(TAG, "login on error: " + exception.toString());

                if (mOnSuccessListener != null) {
                    mOnSuccessListener.onFail(exception);
                }
            }
        });
    }

    private LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = LoginManager.getInstance();
        }

        return loginManager;
    }

    /**
     * Convert Facebook Access Token to Firebase Auth
     * @param token
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(mActivity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithCredential:success");

                            if (mOnSuccessListener != null) {
                                mOnSuccessListener.onSuccess();
                            }
                        } else {
                            // A Firebase failure is logged but not passed to the listener, whose
                            // onFail only takes a FacebookException.
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                        }
                    }
                });
    }

    public void addOnSuccessListener(OnSuccessListener onSuccessListener) {
        mOnSuccessListener = onSuccessListener;
    }

    /**
     * Must be called from the host activity's onActivityResult, or the Facebook login result never
     * reaches the registered callback.
     */
    public void onResultCallBack(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // start to sign in
    public void signIn() {
        // Requests the listed read permissions. The outcome arrives later through
        // onResultCallBack, not as a return value.
        getLoginManager().logInWithReadPermissions(mActivity, Arrays.asList(
                "email", "user_likes", "user_status", "user_photos", "user_birthday", "public_profile"
        ));
        Log.d(TAG, "start logging in");
    }

    public void signOut() {
        // Signs out of both Firebase and Facebook, and the listener is not told.
        mAuth.signOut();
        LoginManager.getInstance().logOut();
    }

}
