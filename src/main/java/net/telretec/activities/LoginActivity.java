package net.telretec.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.FacebookException;

import net.telretec.R;
import net.telretec.activities.accountv2.AccountLoginActivity;
import net.telretec.event.AccountSignedInEvent;
import net.telretec.util.ToastUtil;
import net.telretec.util.SNS_kit.FaceBookLoginUtil;
import net.telretec.views.view_pages.LoginView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Sign-in page (LoginView). Facebook signs in to Firebase through FaceBookLoginUtil. Google and
 * Twitter sign-in are not rebuilt here, so their buttons lead to the app's own e-mail account
 * sign-in. Closes once either has signed in.
 */
public class LoginActivity extends AppCompatActivity implements LoginView.LoginClickListener {

    private LoginView loginView;
    private FaceBookLoginUtil faceBookLoginUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginView = new LoginView(this);
        loginView.addLoginListener(this);
        setContentView(loginView);

        // Registered for the whole life of the activity, not only while visible. The sign-in event
        // comes while the e-mail pages cover this one.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login screen answers here; its callbacks run only when passed on.
        if (faceBookLoginUtil != null) {
            faceBookLoginUtil.onResultCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onGoogleClick() {
        emailLogin();
    }

    @Override
    public void onFacebookClick() {
        // Made on first use, so the Facebook SDK starts only when asked for.
        if (faceBookLoginUtil == null) {
            faceBookLoginUtil = new FaceBookLoginUtil(this);
            faceBookLoginUtil.addOnSuccessListener(new FaceBookLoginUtil.OnSuccessListener() {
                @Override
                public void onSuccess() {
                    // The view is told before the activity closes.
                    loginView.onLoginSuccess();
                    finish();
                }

                @Override
                public void onFail(FacebookException excpetion) {
                    // The exception may have no message, in which case a fixed text is shown.
                    ToastUtil.show(excpetion.getMessage() != null ? excpetion.getMessage() : "Login Failed");
                }
            });
        }
        // The listener is attached once only, when the helper is made, but each tap starts a new
        // sign-in.
        faceBookLoginUtil.signIn();
    }

    @Override
    public void onTwitterClick() {
        emailLogin();
    }

    private void emailLogin() {
        ToastUtil.showStringRes(R.string.login_with_email_instead);
        // This page stays underneath and closes once AccountSignedInEvent arrives.
        startActivity(new Intent(this, AccountLoginActivity.class));
    }

    /**
     * The e-mail account has signed in, further along its flow.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountSignedInEvent(AccountSignedInEvent event) {
        // Delivered on the main thread, where finish must be called.
        finish();
    }
}
