package net.telretec.activities.accountv2;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytevia.cttapi.model.UserLoginResponse;
import com.cytevia.cttapi.request.CttApi;
import com.cytevia.cttapi.request.ErrorListener;
import com.cytevia.cttapi.request.ResponseListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Locale;

import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.event.AccountSignedInEvent;
import net.telretec.model.HttpResult;
import net.telretec.model.UserResult;
import net.telretec.util.AnalyticsAgent;
import net.telretec.util.InfoUtil;
import net.telretec.util.ToastUtil;
import net.telretec.util.preference.SharedUtil;
import net.telretec.views.dialogs.LoadingDialog;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Password of an e-mail that already has an account (extra "userResult" holds the e-mail). Signs
 * in as SetPasswordActivity does after registering: CTT login, Firebase sign-in with the custom
 * token it returns, then the app's own login with the Firebase token.
 */
public class EnterPasswordActivity extends CompatActivity {

    private UserResult userResult;
    private EditText passwordEditText;
    private LoadingDialog loadingDialog;

    private void initViews() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userResult = (UserResult) bundle.getSerializable("userResult");
        }
        // Without an e-mail there is no account to sign in to.
        if (userResult == null || userResult.getUser() == null || userResult.getUser().getEmail() == null) {
            // Returns before any view is set up. onCreate still registers with EventBus, so
            // onDestroy's unregister stays balanced.
            finish();
            ToastUtil.showResponseDataError();
            return;
        }

        loadingDialog = new LoadingDialog(this);
        add(loadingDialog);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView emailTextView = findViewById(R.id.text_enter_password_email);
        emailTextView.setText(userResult.getUser().getEmail());

        passwordEditText = findViewById(R.id.edit_enter_password);

        LinearLayout continueLinearLayout = findViewById(R.id.layout_enter_password_continue);
        continueLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continue_();
            }
        });

        passwordEditText.requestFocus();
    }

    private void continue_() {
        String password = passwordEditText.getText().toString();
        // At least 6 characters. The text is not trimmed, so spaces count toward the length.
        if (password.length() < 6) {
            ToastUtil.showStringRes(R.string.hint_password_too_short);
            return;
        }
        userResult.getUser().setPassword(password);
        loadingDialog.show();
        login(userResult.getUser().getEmail(), password);
    }

    /**
     * 使用 CTT API 进行登录; its listeners run off the main thread.
     */
    private void login(String email, String password) {
        CttApi.getInstance().login(email, password, new ResponseListener<UserLoginResponse>() {
            @Override
            public void onResponse(final UserLoginResponse data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The token from the CTT login is the custom token Firebase signs in with.
                        fireBaseLogin(data.getFirebaseToken());
                    }
                });
            }
        }, new ErrorListener() {
            @Override
            public void onError(int code, final Exception exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty exception message falls back to a fixed text, so the toast is
                        // never blank.
                        loginError(TextUtils.isEmpty(exception.getMessage()) ? "Login Failed" : exception.getMessage());
                    }
                });
            }
        });
    }

    private void fireBaseLogin(String token) {
        // Play services tasks call this listener on the main thread, so loginError can touch the
        // dialog directly.
        FirebaseAuth.getInstance().signInWithCustomToken(token).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    uploadInfo();
                } else {
                    Exception e = task.getException();
                    loginError(e != null && e.getMessage() != null ? e.getMessage() : "Authentication failed.");
                }
            }
        });
    }

    /**
     * 与CTT服务器进行IDToken对接: sends the Firebase token with this device's details and gets the
     * app's session back.
     */
    private void uploadInfo() {
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        final FirebaseUser user = auth.getCurrentUser();
        // A successful sign-in with no current user still ends as the generic error.
        if (user == null) {
            loginError(null);
            return;
        }
        // "NA" is sent when the package version cannot be read.
        String ver = "NA";
        try {
            ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final String version = ver;
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String idToken;
                        try {
                            // Read synchronously: getResult() throws when the token task has not
                            // completed or has failed. Any such throw ends the flow here as a
                            // login error carrying its message.
                            idToken = auth.getAccessToken(false).getResult().getToken();
                        } catch (Exception e) {
                            loginError(e.getMessage());
                            return;
                        }
                        HttpMethods.getUserV2Instance().login(new Observer<HttpResult<UserResult>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        add(d);
                                    }

                                    @Override
                                    public void onNext(HttpResult<UserResult> result) {
                                        // The code checked is the status inside the response body.
                                        // Anything other than 200 goes to onError with the
                                        // server's message, which dismisses the dialog.
                                        if (result.getStatus().getCode() == 200) {
                                            onCttOAuthSuccess(result);
                                        } else {
                                            onError(new Exception(result.getStatus().getMessage()));
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        loginError(e.getMessage());
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                }, idToken, auth.getUid() != null ? auth.getUid() : "", InfoUtil.getUniqueDeviceID(),
                                userResult.getUser().getEmail(), "",
                                user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "", user.getDisplayName(),
                                Build.MODEL, Build.VERSION.RELEASE, version, Locale.getDefault().getLanguage(),
                                Locale.getDefault().getCountry(), instanceIdResult.getToken(), Auth.getInstance().getDeviceId());
                    }
                });
    }

    /**
     * CTT服务器账号校验成功: the account signs in with the profile the server keeps.
     */
    private void onCttOAuthSuccess(HttpResult<UserResult> result) {
        if (result.getData() == null || result.getData().getUser() == null) {
            loginError(null);
            return;
        }
        // The debug setting is only ever turned on here, never cleared.
        if (result.getData().getUser().isDebug()) {
            SharedUtil.putBoolean(this, "SETTING_KEY_DEBUG_MODEL", true);
        }
        AnalyticsAgent.onEvent(this, "ACM_Login",
                new AnalyticsAgent.Param("Account_Type", "Email"));
        // The session is stored before the event closes the screens of the flow.
        Auth.getInstance().onUserSignedIn(result.getData());
        loadingDialog.dismiss();
        EventBus.getDefault().postSticky(new AccountSignedInEvent());
    }

    private void loginError(String message) {
        loadingDialog.dismiss();
        // A blank message shows the generic response-data error instead of an empty toast.
        if (message == null || message.trim().isEmpty()) {
            ToastUtil.showResponseDataError();
        } else {
            ToastUtil.show(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_password);
        initViews();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountSignedInEvent(AccountSignedInEvent event) {
        finish();
    }

}
