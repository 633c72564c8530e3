/*
 * Collects and confirms a new password, then either links an email to an existing account or
 * registers and signs in a new one. The profile gathered on earlier screens arrives in the
 * "userResult" extra and stays in a field that every later step reads. With a uuid present,
 * bindEmail posts the password to the user service and passes its answer to submit. Without one,
 * registerWithEmail, login, fireBaseLogin and uploadInfo run in turn: CTT registration, a Firebase
 * token, a Firebase sign-in, then a device-info post whose success reaches submit through
 * onCttOAuthSuccess. submit stores the user, uploads the profile and posts a sticky
 * AccountSignedInEvent, which this screen's own subscriber answers by finishing.
 */
package net.telretec.activities.accountv2;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cytevia.cttapi.model.UserLoginResponse;
import com.cytevia.cttapi.model.UserRegisterResponse;
import com.cytevia.cttapi.request.CttApi;
import com.cytevia.cttapi.request.ErrorListener;
import com.cytevia.cttapi.request.ResponseListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.event.AccountSignedInEvent;
import net.telretec.event.CloseActivityEvent;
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

public class SetPasswordActivity extends CompatActivity {

    private String TAG = SetPasswordActivity.class.getSimpleName();
    private EditText passwordEditText;
    private EditText password2EditText;
    private LinearLayout continueLinearLayout;
    /**
     * Profile built by earlier screens and read from the extras in initViews; later steps
     * dereference it and its user directly, and continue_ writes the password into it.
     */
    private UserResult userResult;
    private LoadingDialog loadingDialog;
    /**
     * Passed unchanged to Auth.setUserInfo in submit; stays null when the launching intent lacks
     * the extra.
     */
    private String avatarBase64String;

    private FirebaseAuth mAuth;
    /**
     * Used only in submit, to format the birthday derived from the entered age as a year-month-day
     * string.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Finishes on any completed sign-in, including the event that submit posts at the end of this
     * screen's own flow.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountSignedInEvent(AccountSignedInEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseActivityEvent(CloseActivityEvent event) {
        // Compares exact classes, so a close request aimed at another screen, or at a subclass of
        // this one, is ignored.
        if (event.getActivityClass() == getClass()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        initViews();
        // Registered after the views exist, so an event handled on the main thread can never reach
        // a half-built screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        mAuth = FirebaseAuth.getInstance();
        Bundle b = getIntent().getExtras();
        if (b != null) {
            userResult = (UserResult) b.getSerializable("userResult");
            avatarBase64String = b.getString("avatarBase64String");
        }

        loadingDialog = new LoadingDialog(this);
        add(loadingDialog);
        // The dialog cannot be dismissed by the user while requests run; every failure path below
        // dismisses it explicitly.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        passwordEditText = findViewById(R.id.edit_set_password);
        password2EditText = findViewById(R.id.edit_set_password2);
        continueLinearLayout = findViewById(R.id.layout_set_password_continue);

        continueLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continue_();
            }
        });

        findViewById(R.id.layout_set_password_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login screen without finishing this one; a later AccountSignedInEvent
                // closes it.
                startActivity(new Intent(v.getContext(), AccountLoginActivity.class));
            }
        });

        passwordEditText.requestFocus();
    }

    private void continue_() {
        String password = passwordEditText.getText().toString();
        String password2 = password2EditText.getText().toString();
        // Length is checked before equality, so "abc12" (five characters) gets the too-short hint
        // even when both fields match.
        if (password.length() < 6) {
            ToastUtil.showStringRes(R.string.hint_password_too_short);
            return;
        }
        // Exact, case-sensitive comparison of the two fields.
        if (!password.contentEquals(password2)) {
            ToastUtil.showStringRes(R.string.hint_password_inconsistent);
            return;
        }

        // Stored on the shared user before branching because both branches read the password back
        // from userResult.
        userResult.getUser().setPassword(password);
        // A uuid from an earlier sign-in selects the binding request; otherwise a fresh
        // registration is made.
        if (userResult.getUser().getUuid() != null) {
            bindEmail();
        } else {
            registerWithEmail();
        }
    }

    /**
     * 使用 CTT API 注册邮箱账号,然后登录
     */
    private void registerWithEmail() {

        // Skips the network chain when the screen is already closing.
        if (isFinishing()) {
            return;
        }

        loadingDialog.show();
        // Both listeners hop to the UI thread because the follow-up steps show toasts and touch
        // the dialog.
        CttApi.getInstance().registerWithCache(userResult.getUser().getEmail(), "", userResult.getUser().getPassword(), true, new ResponseListener<UserRegisterResponse>() {
            @Override
            public void onResponse(final UserRegisterResponse data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        login(data.getUserName(), data.getPassword());
                    }
                });
            }
        }, new ErrorListener() {
            @Override
            public void onError(final int code, final Exception exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On code 1017 login uses the typed email and password, because no
                        // registration response exists to supply them.
                        if (code == 1017) {
                            // 用户已经存在
                            login(userResult.getUser().getEmail(), userResult.getUser().getPassword());
                        } else {
                            loadingDialog.dismiss();
                            String message = exception.getMessage();
                            // Falls back to fixed text when the exception message is null or
                            // empty.
                            ToastUtil.show(TextUtils.isEmpty(exception.getMessage()) ? "Registration failed" : message);
                        }
                    }
                });
            }
        });
    }

    /**
     * 使用 CTT API 进行登录
     */
    private void login(String email, String password) {
        // On success only the Firebase token from the response is used; on failure the dialog is
        // dismissed here, ending the chain.
        CttApi.getInstance().login(email, password, new ResponseListener<UserLoginResponse>() {
            @Override
            public void onResponse(final UserLoginResponse data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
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
                        loadingDialog.dismiss();
                        String message = exception.getMessage();
                        ToastUtil.show(TextUtils.isEmpty(exception.getMessage()) ? "Login Failed" : message);
                    }
                });
            }
        });
    }

    /**
     * Firebase delivers this completion listener on the main thread, so uploadInfo and the dialog
     * calls run there.
     */
    private void fireBaseLogin(String token) {
        FirebaseAuth.getInstance().signInWithCustomToken(token).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Sign in success, update UI with the signed-in user's information
                    log("signInWithCustomToken:success");
                    FirebaseAuth.getInstance().getCurrentUser();
                    // The next step reads the current Firebase user, which exists only after this
                    // sign-in has succeeded.
                    uploadInfo();
                } else {
                    loadingDialog.dismiss();
                    // If sign in fails, display a message to the user.
                    log("signInWithCustomToken:failure", task.getException());
                    Exception e = task.getException();
                    ToastUtil.show(e != null && e.getMessage() != null ? e.getMessage() : "Authentication failed.");
                }
            }
        });
    }

    /**
     * 与CTT服务器进行IDToken对接,获取自己一些列登录信息
     */
    private void bindEmail() {
        // Sends the Firebase token, uuid, email, new password and udid in that order; the dialog
        // stays up until submit's callbacks or onError close it.
        loadingDialog.show();
        HttpMethods.getUserV2Instance().nc(userResult.getUser().getFireBaseToken(), userResult.getUser().getUuid(), userResult.getUser().getEmail(), userResult.getUser().getPassword(),userResult.getUser().getUdid() ,new Observer<HttpResult<UserResult>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Hands the subscription to the activity via add so it is tracked along with the
                // dialog.
                add(d);
            }

            @Override
            public void onNext(HttpResult<UserResult> baseResult) {
                // Any status other than 200 is routed through onError with the server message, so
                // the dialog is dismissed and the message shown.
                if (baseResult.getStatus().getCode() == 200) {
                    submit(baseResult.getData());

                } else {
                    onError(new Throwable(baseResult.getStatus().getMessage()));
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                ToastUtil.show(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void loginError() {
        loginError(null);
    }

    /**
     * A null or blank message gives the generic response-data toast; anything else is shown as is.
     */
    private void loginError(String message) {
        loadingDialog.dismiss();
        if (message == null || message.trim().isEmpty()) {
            ToastUtil.showResponseDataError();
        } else {
            ToastUtil.show(message);
        }
    }


    /**
     * CTT服务器账号校验成功,
     */
    private void onCttOAuthSuccess(HttpResult<UserResult> result) {
        // Dismisses the dialog and records the login before submit shows it again for the profile
        // upload.
        loadingDialog.dismiss();
        sendLoginTypeEvent();
        if (result.getData() != null) {
            if (result.getData().getUser() != null) {
                // Persists the debug flag only when true; a false value leaves any earlier setting
                // in place.
                if (result.getData().getUser().isDebug()) {
                    SharedUtil.putBoolean(this, "SETTING_KEY_DEBUG_MODEL", true);
                }
                submit(result.getData());
            } else {
                // A result without data or without a user ends the flow with the generic error.
                loginError();
            }
        } else {
            loginError();
        }
    }

    /**
     * Copies user name, name, age, avatar, avatar id, sex and country from the local profile onto
     * the server's user, so the signed-in record keeps what was entered on earlier screens; with a
     * null argument the local profile is signed in instead.
     */
    public void submit(UserResult userResult) {
        loadingDialog.show();
        if (userResult != null) {
            UserResult.UserData userData = userResult.getUser();
            userData.setUser_name(this.userResult.getUser().getUser_name());
            userData.setName(this.userResult.getUser().getName());
            userData.setAge(this.userResult.getUser().getAge());
            userData.setAvatar(this.userResult.getUser().getAvatar());
            userData.setAvatar_id(this.userResult.getUser().getAvatar_id());
            userData.setSex(this.userResult.getUser().getSex());
            userData.setCountry(this.userResult.getUser().getCountry());
            Auth.getInstance().onUserSignedIn(userResult);
        } else {
            Auth.getInstance().onUserSignedIn(this.userResult);
        }
        // The birthday is today's date moved back by the entered age in years: an age of 30 gives
        // today's month and day, thirty years earlier. Date.setYear works with the year minus
        // 1900, but subtracting from getYear keeps that offset consistent.
        Date d = new Date(System.currentTimeMillis());
        d.setYear(d.getYear() - this.userResult.getUser().getAge());
        String birthday = simpleDateFormat.format(d);
        // On success the sticky AccountSignedInEvent closes this and other listening screens; on
        // failure the user is logged out again before the generic error is shown.
        Auth.getInstance().setUserInfo(birthday, this.userResult.getUser().getUser_name(), this.userResult.getUser().getCountry(), this.userResult.getUser().getSex(), 0, avatarBase64String, new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                EventBus.getDefault().postSticky(new AccountSignedInEvent());
            }
        }, new Runnable() {
            @Override
            public void run() {
                Auth.getInstance().doLogout(SetPasswordActivity.this, null, null);
                loadingDialog.dismiss();
                ToastUtil.showResponseDataError();
            }
        });
    }

    /**
     * Tags the analytics login event with the email account type.
     */
    private void sendLoginTypeEvent() {
        AnalyticsAgent.onEvent(this, "ACM_Login",
                new AnalyticsAgent.Param("Account_Type", "Email"));
    }

    /**
     * Builds the device and account details on an io thread, then switches to the main thread for
     * the token lookups and the login request.
     */
    private void uploadInfo() {
        Observable.create(new ObservableOnSubscribe<UserInfo>() {
            @Override
            public void subscribe(ObservableEmitter<UserInfo> e) throws Exception {
                UserInfo userInfo = new UserInfo();
                // Falls back to an empty string when Firebase reports no uid.
                userInfo.setUuid(mAuth.getUid() != null ? mAuth.getUid() : "");
                userInfo.setUdid(InfoUtil.getUniqueDeviceID());
                userInfo.setEmail(userResult.getUser().getEmail());
                // getCurrentUser is dereferenced without a check; this runs only after
                // fireBaseLogin succeeded.
                userInfo.setName(mAuth.getCurrentUser().getDisplayName());
                userInfo.setAvatar(mAuth.getCurrentUser().getPhotoUrl() != null ? mAuth.getCurrentUser().getPhotoUrl().toString() : "");
                userInfo.setDevice(Build.MODEL);
                userInfo.setSystem(Build.VERSION.RELEASE);
                // Version, language and country start as "NA" so each keeps that value if its
                // lookup below throws.
                userInfo.setVer("NA");
                userInfo.setLanguage("NA");
                userInfo.setCountry("NA");
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    userInfo.setVer(packageInfo.versionName);
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                }
                try {
                    userInfo.setLanguage(Locale.getDefault().getLanguage());
                    userInfo.setCountry(Locale.getDefault().getCountry());
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // Emits one item and never completes; the observer's empty onComplete is therefore
                // never reached.
                e.onNext(userInfo);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UserInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
                add(d);
            }

            @Override
            public void onNext(final UserInfo userInfo) {
                // The messaging instance token is fetched first, because the login request below
                // sends it along with the access token.
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                            @Override
                            public void onSuccess(InstanceIdResult instanceIdResult) {
                                String idToken;
                                try {
                                    // Task.getResult throws if the token task has not finished or
                                    // has failed; the catch routes that to the outer onError,
                                    // which shows the generic error.
                                    idToken = mAuth.getAccessToken(false).getResult().getToken();
                                } catch (Exception e) {
                                    onError(e);
                                    return;
                                }
                                // Sending to CTT web
                                HttpMethods.getUserV2Instance().login(new Observer<HttpResult<UserResult>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        add(d);
                                    }

                                    @Override
                                    public void onNext(HttpResult<UserResult> result) {
                                        // A 200 status goes to onCttOAuthSuccess; any other status
                                        // becomes an error carrying the server message.
                                        if (result.getStatus().getCode() == 200) {
                                            onCttOAuthSuccess(result);
                                        } else {
                                            onError(new Exception(result.getStatus().getMessage()));
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Blank or missing messages fall back to the generic
                                        // response-data toast inside loginError.
                                        loginError(e.getMessage());
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                }, idToken, userInfo.getUuid(), userInfo.getUdid(), userInfo.getEmail(),
                                        "", userInfo.getAvatar(), userInfo.getName(), userInfo.getDevice(), userInfo.getSystem(), userInfo.getVer(), userInfo.getLanguage(), userInfo.getCountry(),
                                        instanceIdResult.getToken(), Auth.getInstance().getDeviceId());
                            }
                        });
            }

            @Override
            public void onError(Throwable e) {
                loginError();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Carries the collected device and account fields from the io-thread builder to the login
     * request in one object.
     */
    private static class UserInfo {
        private String udid;
        private String name;
        private String email;
        private String uuid;
        private String device;
        private String system;
        private String ver;
        private String language;
        private String country;
        private String avatar;

        public String getAvatar() {
            return avatar;
        }

        public String getCountry() {
            return country;
        }

        public String getDevice() {
            return device;
        }

        public String getEmail() {
            return email;
        }

        public String getLanguage() {
            return language;
        }

        public String getName() {
            return name;
        }

        public String getSystem() {
            return system;
        }

        public String getUdid() {
            return udid;
        }

        public String getUuid() {
            return uuid;
        }

        public String getVer() {
            return ver;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setDevice(String device) {
            this.device = device;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSystem(String system) {
            this.system = system;
        }

        public void setUdid(String udid) {
            this.udid = udid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public void setVer(String ver) {
            this.ver = ver;
        }
    }

    /**
     * Has an empty body, so the sign-in trace calls above produce no output.
     */
    private void log(Object... args) {
    }

}
