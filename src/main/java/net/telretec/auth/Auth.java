/*
 * Keeps the app's single sign-in session: guest or registered user data, access and refresh
 * tokens, and a wallet snapshot. The session is mirrored to shared preferences so load can restore
 * it at startup. init builds the one instance; its constructor starts Firebase, registers itself
 * for Firebase auth changes and fetches remote user config on a background thread. Sign-in results
 * enter through onUserSignedIn, which guestLogin uses, and setRefreshToken then broadcasts to
 * listeners and runs a VIP check whose result lands in preferences, a file and
 * Constant.HAS_TICKET. refreshToken merges concurrent refresh requests into one network call, and
 * a 401 there falls back to a fresh guest session through kick.
 */
package net.telretec.auth;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.cytevia.cttapi.model.ChannelAndGameinfo;
import com.cytevia.cttapi.request.CttApi;
import com.cytevia.cttapi.request.ErrorListener;
import com.cytevia.cttapi.request.ResponseListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Random;
import java.util.Stack;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.activities.accountv2.AccountLoginActivity;
import net.telretec.activities.accountv2.SetNicknameActivity;
import net.telretec.database.CouponDBHelper;
import net.telretec.database.DBHelper;
import net.telretec.event.OnUserProfileUpdateEvent;
import net.telretec.event.VipLoginEvent;
import net.telretec.model.Act2UsdResponse;
import net.telretec.model.BalanceResponse;
import net.telretec.model.HttpResult;
import net.telretec.model.RefreshTokenResponse;
import net.telretec.model.UploadAvatarResponse;
import net.telretec.model.UserConfigResponse;
import net.telretec.model.UserResult;
import net.telretec.model.VipVerifyResult;
import net.telretec.util.Constant;
import net.telretec.util.FileUtil;
import net.telretec.util.HexTransformatUtil;
import net.telretec.util.InfoUtil;
import net.telretec.util.JsonUtility;
import net.telretec.util.SNS_kit.FaceBookLoginUtil;
import net.telretec.util.SNS_kit.GoogleLoginUtil;
import net.telretec.util.SNS_kit.TwitterLoginUtil;
import net.telretec.util.StringUtil;
import net.telretec.util.ToastUtil;
import net.telretec.util.preference.SharedUtil;
import net.telretec.web_service.HttpMethods;
import net.telretec.web_service.ServerSetting;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * Implements Firebase's listener only to rebroadcast Firebase sign-in changes to this class's own
 * AuthStateListeners.
 */
public class Auth implements FirebaseAuth.AuthStateListener {

    /**
     * Preference keys that load reads and the setters write; renaming one means values already
     * saved under the old key are no longer restored.
     */
    private static final String KEY_ACCESS_TOKEN = "ACMARKET_AUTH_ACCESS_TOKEN";
    private static final String KEY_BIGOLIVE_TOKEN = "ACMARKET_AUTH_BIGOLIVE_TOKEN";
    private static final String KEY_GUEST_ID = "ACMARKET_AUTH_GUEST_ID";
    private static final String KEY_TOKEN = "ACMARKET_AUTH_REFRESH_TOKEN";
    private static final String KEY_USER_DATA = "ACMARKET_AUTH_USER_DATA";
    /**
     * Assigned only by init, after the constructor returns, so getInstance yields null before init
     * and while the constructor is still running.
     */
    private static Auth _instance;
    private String accessToken;
    private String bigoLiveToken;
    private Context context;
    /**
     * Held only in memory: neither load nor setExpireTime persists it, so it reads 0 after a
     * restart until the next onUserSignedIn.
     */
    private long expireTime;
    private String guestId;
    private String refreshToken;
    /**
     * Only setNc replaces this, and it maps null to a new object, so the field is never null.
     */
    private UserResult.Nc nc = new UserResult.Nc();
    /**
     * Built together with Auth; the TokenAssets constructor immediately reads the last saved
     * balances from preferences.
     */
    private TokenAssets tokenAssets = new TokenAssets();
    /**
     * A Stack used as an ordered list: push appends, and the notify loops iterate from index 0, so
     * the oldest listener is called first.
     */
    private Stack<AuthStateListener> authStateListeners = new Stack<>();
    /**
     * Callers waiting for the one refresh request in flight; drained oldest first with remove(0)
     * when it finishes.
     */
    private Stack<TokenRefreshListener> tokenRefreshListeners = new Stack<>();
    private UserConfigResponse userConfigResponse;
    private UserResult.UserData userData = new UserResult.UserData();
    /**
     * True while a refresh request is running; further refreshToken calls then only queue their
     * listener.
     */
    private boolean tokenRefreshing = false;
    /**
     * Guard so refreshWalletBalance starts one balance chain at a time; the error callbacks and
     * every branch of refreshPlatformToken clear it.
     */
    private boolean _walletBalanceRefreshing = false;
    private String deviceId;

    public Auth(Context context) {
        try {
            String android_id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The ANDROID_ID with a fixed prefix is md5-hashed twice and lowercased, giving a
            // value that stays the same on one device; guestLogin sends it as the device field.
            deviceId = StringUtil.md5(StringUtil.md5("acmarket_release_" + android_id)).toLowerCase();
            setContext(context);

            // Defaults with one geo and one empty nickname, so callers have a config before
            // getConfigs receives its first response and replaces it.
            userConfigResponse = new UserConfigResponse();
            Stack<String> strings = new Stack();
            strings.push("United-States");
            userConfigResponse.setGeos(strings);
            strings = new Stack();
            strings.push("");
            userConfigResponse.setNicknames(strings);

            // Firebase must be initialised before FirebaseAuth.getInstance; registering this
            // object routes Firebase auth changes into onAuthStateChanged.
            FirebaseApp.initializeApp(Auth.this.getContext());
            FirebaseAuth.getInstance().addAuthStateListener(Auth.this);

            // load ends by calling setRefreshToken, so construction already posts a state
            // broadcast and starts a VIP check.
            load();
        } catch (Exception e) {
            // The exception propagates to init, but the finally block still starts the config
            // fetch thread.
            throw e;
        } finally {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getConfigs();
                }
            }).start();
        }
    }

    private void cleanData(Context context) {
        DBHelper dbHelper = new DBHelper(context);
        dbHelper.deleteAllWishItems();

        CouponDBHelper couponDBHelper = new CouponDBHelper(context);
        couponDBHelper.deleteAll();
        SharedUtil.putBoolean(context, "SETTING_KEY_DEBUG_MODEL", false);
        SharedUtil.putString(context, "TICKET_TIME_HASH", "");
        SharedUtil.putString(context, "TICKET_TIME_HASH", "");
        Constant.HAS_TICKET = false;

        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/ACMarket/"
                + Constant.VIP_KEY_FILE_NAME);
        if (file.exists()) {
            file.delete();
        }
        setRefreshToken("");
        setAccessToken("");
        setBigoLiveToken("");
    }

    private String getBigoLiveToken() {
        return this.bigoLiveToken;
    }

    /**
     * Requests the user config until a response arrives. Each error sleeps 10 s on whichever
     * thread delivers it and then calls itself again, with no limit on attempts; the first onNext
     * replaces the defaults set in the constructor.
     */
    private void getConfigs() {
        HttpMethods.getGoldPartyInstance().getUserConfig(100, new Observer<UserConfigResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(UserConfigResponse value) {
                userConfigResponse = value;
            }

            @Override
            public void onError(Throwable e) {
                // wait before asking again
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException et) {
                    et.printStackTrace();
                }
                getConfigs();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public static Auth getInstance() {
        return _instance;
    }

    /**
     * Unlike the public overload, this one does not check isSignedIn, so doLogout and kick can
     * replace an existing session with a new guest account. It posts udid, a fixed version number
     * and deviceId.
     */
    private void guestLogin(Runnable guestLogin_OnSuccess, Runnable guestLogin_OnFailed, int retry_count) {
        OkHttpClient httpClient = new OkHttpClient();

        FormBody requestBody = new FormBody.Builder()
                .add("udid", InfoUtil.getUniqueDeviceID())
                .add("ver", String.valueOf(484))
                .add("device", getDeviceId())
                .build();

        (httpClient.newCall(new Request.Builder().url(ServerSetting.rebase("https://userv2.backend.example/user/guest")).post(requestBody).build())).enqueue(new Callback() {
            // Each Callback keeps the count it was created with, and retry() starts a new request
            // with the decremented value. With 10, requests run with counts 10, 9, … 0; when the
            // one with 0 fails, 0 > 0 is false and guestLogin_OnFailed runs, so 11 requests in
            // all.
            private int retry = retry_count;

            private void retry() {
                if (retry-- > 0) {
                    guestLogin(guestLogin_OnSuccess, guestLogin_OnFailed, retry);
                } else if (guestLogin_OnFailed != null) {
                    guestLogin_OnFailed.run();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                retry();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 2xx body is parsed; the user object is the "data" member of the JSON,
                // read with Gson.
                if (response.isSuccessful()) {
                    try {
                        String jsonStr = response.body().string();
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        jsonObject = jsonObject.getJSONObject("data");
                        UserResult user = new Gson().fromJson(jsonObject.toString(), UserResult.class);
                        // If onUserSignedIn or the success runnable throws, the catch below treats
                        // it like a network failure and starts another attempt.
                        onUserSignedIn(user);

                        if (guestLogin_OnSuccess != null) {
                            guestLogin_OnSuccess.run();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        retry();
                    }
                } else {
                    retry();
                }
            }
        });
    }

    public static void init(Application application) {
        // Locks on the class while the instance is built and assigned; a second call builds and
        // installs a new instance.
        synchronized (Auth.class) {
            _instance = new Auth(application.getApplicationContext());
        }
    }

    /**
     * Replaces the session with a new guest login and makes the calling thread wait for it through
     * SyncBoolean. It passes the same count as the public guestLogin. When all attempts fail, the
     * failure runnable calls kick again, so the attempts continue; on success, listeners are
     * notified before the wait ends.
     */
    private void kick() {
        final SyncBoolean syncBoolean = new SyncBoolean();
        guestLogin(new Runnable() {
            public void run() {
                notifyAuthStateChanged();
                syncBoolean.setSuccess(true);
            }
        }, new Runnable() {
            public void run() {
                kick();
            }
        }, 1073741823);
        // blocks until the guest login has finished
        if (syncBoolean.isSuccess()) {
        }
    }

    /**
     * Calls getGuestId first so a guest id exists, generated and saved on first run. Unreadable
     * user JSON is only logged and keeps the empty default UserData; a missing key parses "{}" to
     * an empty object.
     */
    private void load() {
        getGuestId();
        try {
            String userJson = SharedUtil.getString(this.context, KEY_USER_DATA, "{}");
            this.userData = (UserResult.UserData) new Gson().fromJson(userJson, UserResult.UserData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The access token is restored before the refresh token, so the broadcast and VIP check
        // started by setRefreshToken already see it.
        setBigoLiveToken(SharedUtil.getString(getContext(), KEY_BIGOLIVE_TOKEN, ""));
        setAccessToken(SharedUtil.getString(getContext(), KEY_ACCESS_TOKEN, ""));
        setRefreshToken(SharedUtil.getString(getContext(), KEY_TOKEN, ""));
    }

    /**
     * Uses new Handler(), which binds to the calling thread's Looper, so it must be called from a
     * thread that has one, normally the main thread. It sends the current state and then the
     * assets to this one listener.
     */
    private void notifyAuthStateChanged(final AuthStateListener authStateListener) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                authStateListener.onAuthStateChanged(isSignedIn(), userData, FirebaseAuth.getInstance().getCurrentUser());
                authStateListener.onAssetsUpdate(getTokenAssets());
            }
        });
    }

    /**
     * With a null or blank email, the current nc is reset to 0/0 without any request. Otherwise
     * checkEmail's non-null result replaces nc and triggers a broadcast; errors keep the current
     * value.
     */
    private void refreshNcState() {
        String email = this.userData.getEmail();
        if (email == null || email.trim().isEmpty()) {
            this.nc.setIs_set(0);
            this.nc.setIs_check(0);
            return;
        }
        HttpMethods.getUserV2Instance().checkEmail(email, new Observer<UserResult.Nc>() {
            public void onSubscribe(Disposable d) {
            }

            public void onNext(UserResult.Nc value) {
                if (value != null) {
                    setNc(value);
                    notifyAuthStateChanged();
                }
            }

            public void onError(Throwable e) {
            }

            public void onComplete() {
            }
        });
    }

    /**
     * Last step of refreshWalletBalance. It rechecks sign-in, because the user may have signed out
     * while the two earlier requests ran, and it clears the guard flag on each path.
     */
    private void refreshPlatformToken(final BalanceResponse balanceResponse, final Act2UsdResponse act2UsdResponse) {
        if (!Auth.getInstance().isSignedIn()) {
            _walletBalanceRefreshing = false;
            return;
        }
        // Cached user from CttApi; without it, the platform coin balance is reported as 0 and no
        // request is made.
        ChannelAndGameinfo channelAndGameinfo = CttApi.getInstance().getUserInfo();
        if (channelAndGameinfo != null) {
            CttApi.getInstance().getUserInfoByUserId(channelAndGameinfo.getId(), new ResponseListener<ChannelAndGameinfo>() {
                public void onResponse(ChannelAndGameinfo response) {
                    if (!Auth.getInstance().isSignedIn()) {
                        _walletBalanceRefreshing = false;
                        return;
                    }

                    FirebaseAuth auth = FirebaseAuth.getInstance();
                    FirebaseUser firebaseUser = auth.getCurrentUser();
                    // Copies the nickname into the Firebase display name only when that name is
                    // empty. The update's completion is ignored and does not delay the asset
                    // update.
                    if (firebaseUser != null && TextUtils.isEmpty(firebaseUser.getDisplayName())) {
                        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                .setDisplayName(response.getNickName())
                                .build();

                        firebaseUser.updateProfile(profileUpdates)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {

                                    }
                                });
                    }

                    _walletBalanceRefreshing = false;
                    // update writes the new values, notifies all listeners and saves to
                    // preferences.
                    tokenAssets.update(balanceResponse, act2UsdResponse, response.getPlatformMoney());
                }
            }, new ErrorListener() {
                public void onError(int code, Exception exception) {
                    _walletBalanceRefreshing = false;
                }
            });
        } else {
            _walletBalanceRefreshing = false;
            tokenAssets.update(balanceResponse, act2UsdResponse, 0);
        }
    }

    /**
     * Sends the current access token as a Bearer header and the refresh token as the "token" form
     * field. Retries follow the same counting as guestLogin, so a count of 3 allows up to 4
     * requests.
     */
    private void refreshToken(final TokenRefreshListener tokenRefreshListener, int retry_count) {
        (new OkHttpClient()).newCall((new Request.Builder()).url(ServerSetting.rebase("https://userv2.backend.example/v2/api/refreshToken"))
                .addHeader("Authorization", "Bearer " + getAccessToken())
                .post(new FormBody.Builder()
                        .add("token", getRefreshToken())
                        .build())
                .build()).enqueue(new Callback() {
            private int retry = retry_count;

            private void retry() {
                if (retry-- > 0) {
                    refreshToken(tokenRefreshListener, retry);
                } else {
                    tokenRefreshListener.onFailed();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                retry();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    RefreshTokenResponse refreshTokenResponse = null;
                    try {
                        String jsonStr = response.body().string();
                        refreshTokenResponse = new Gson().fromJson(jsonStr, RefreshTokenResponse.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A 2xx response whose body lacks data or has an empty access_token counts as
                    // a failure and is retried.
                    if (refreshTokenResponse != null && refreshTokenResponse.getData() != null) {
                        String accessToken = refreshTokenResponse.getData().getAccess_token();
                        if (!TextUtils.isEmpty(accessToken)) {
                            tokenRefreshListener.onSuccess(accessToken);
                        } else {
                            retry();
                        }
                    } else {
                        retry();
                    }
                } else if (response.code() == 401) {
                    // A 401 is not retried. kick blocks this callback thread until a new guest
                    // session is stored, and only then are the waiting callers told the refresh
                    // failed.
                    kick();
                    tokenRefreshListener.onFailed();
                } else {
                    retry();
                }

            }
        });
    }

    /**
     * Persists immediately, so the value survives a restart; an empty string is stored as is.
     */
    private void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        SharedUtil.putString(getContext(), KEY_ACCESS_TOKEN, accessToken);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * isSignedIn depends only on this token, so each change broadcasts state to listeners and
     * reruns verifyVip. cleanup paths pass "" to mean signed out.
     */
    private void setRefreshToken(String token) {
        this.refreshToken = token;
        SharedUtil.putString(getContext(), KEY_TOKEN, token);
        notifyAuthStateChanged();
        verifyVip();
    }

    /**
     * Asks the server whether the current uuid and device have VIP status. On success it records
     * the expiry data locally, turns off the ad settings and posts a sticky VipLoginEvent; a
     * negative answer undoes this. When signed out, it only clears Constant.HAS_TICKET.
     */
    private void verifyVip() {
        if (!isSignedIn()) {
            Constant.HAS_TICKET = false;
            Log.e("VERIFY_VIP", "未登录, RETURN");
            return;
        }

        Log.e("VERIFY_VIP", "开始");

        String verifiedTimeHash = SharedUtil.getString(AppApplication.getContext(), "TICKET_TIME_HASH", "");
        final File file = new File(Environment.getExternalStorageDirectory().getPath() + "/ACMarket/"
                + Constant.VIP_KEY_FILE_NAME);

        // The request is subscribed and observed on the io scheduler, so the callbacks below run
        // off the main thread.
        HttpMethods.getUserInstance()
                .checkVipStatus(getUuid(), InfoUtil.getUniqueDeviceID())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<HttpResult<VipVerifyResult>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.e("VERIFY_VIP", "onSubscribe");
                    }

                    @Override
                    public void onNext(HttpResult<VipVerifyResult> vipVerifyResultHttpResult) {
                        // Success needs a non-null result, non-null data and a status code of 200;
                        // any other answer goes to the else branch.
                        if (vipVerifyResultHttpResult != null && vipVerifyResultHttpResult.getData() != null && vipVerifyResultHttpResult.getStatus().getCode() == 200) {
                            Log.e("VERIFY_VIP", "onNext 200");
                            int time = vipVerifyResultHttpResult.getData().getExpire();
                            int check_time = vipVerifyResultHttpResult.getData().getChecktime();
                            // The md5 ties expiry and check time to this device id plus a fixed
                            // salt. It is stored in preferences and in the data that is written to
                            // the file.
                            String hash = StringUtil.md5(InfoUtil.getUniqueDeviceID() + check_time + time
                                    + "VIP_HASH_SALT_PLACEHOLDER");
                            SharedUtil.putInt(AppApplication.getContext(), "TICKET_TIME", time);
                            SharedUtil.putInt(AppApplication.getContext(), "TICKET_CHECK_TIME", check_time);
                            SharedUtil.putString(AppApplication.getContext(), "TICKET_TIME_HASH", hash);
                            // udid and is_vip are cleared and the hash is set before the data is
                            // serialised into the file under the external storage folder.
                            vipVerifyResultHttpResult.getData().setUdid(null);
                            vipVerifyResultHttpResult.getData().setHash(hash);
                            vipVerifyResultHttpResult.getData().setIs_vip(null);
                            FileUtil.writeFileToLocal(Environment.getExternalStorageDirectory() + "/ACMarket",
                                    Constant.VIP_KEY_FILE_NAME,
                                    JsonUtility.ObjToJson(vipVerifyResultHttpResult.getData()));

                            // Every multi-ad setting is set to 0 and ads on download are turned
                            // off for VIP users.
                            SharedUtil.putInt(getContext(), "SETTING_KEY_USE_MULTI_AD", 0);
                            SharedUtil.putInt(getContext(), "SETTING_KEY_USE_MULTI_AD_FULL", 0);
                            SharedUtil.putInt(getContext(), "SETTING_KEY_USE_MULTI_AD_NATIVE", 0);
                            SharedUtil.putBoolean(getContext(), "SETTING_KEY_SHOW_AD_ON_DOWNLOAD", false);

                            Constant.HAS_TICKET = true;
                            EventBus.getDefault().postSticky(new VipLoginEvent(true));
                        } else {
                            Log.e("VERIFY_VIP", "onNext 失败");
                            // A negative answer removes every local trace: the flag, the file and
                            // the stored hash. The sticky false event lets later subscribers see
                            // the result too.
                            Constant.HAS_TICKET = false;
                            file.delete();
                            SharedUtil.putString(AppApplication.getContext(), "TICKET_TIME_HASH", "");
                            EventBus.getDefault().postSticky(new VipLoginEvent(false));
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        Log.e("VERIFY_VIP", "onError");
                    }

                    @Override
                    public void onComplete() {


                    }
                });
    }

    /**
     * Ignores a listener already present. A new listener immediately gets the current state
     * through the Handler of the calling thread, so this must be called on a Looper thread.
     */
    public void addAuthStateListeners(AuthStateListener authStateListener) {
        if (!this.authStateListeners.contains(authStateListener)) {
            this.authStateListeners.push(authStateListener);
            notifyAuthStateChanged(authStateListener);
        }
    }

    /**
     * Opens SetNicknameActivity with the current user. force is true only while the profile is
     * incomplete, and any exception from starting the activity is ignored.
     */
    public void completeUserProfile(Context context) {
        try {
            Bundle bundle = new Bundle();
            UserResult userResult_entity = new UserResult();
            userResult_entity.setForce(!isUserProfileCompleted());
            userResult_entity.setForCompleteUserProfile(true);
            userResult_entity.setUser(this.userData);
            bundle.putSerializable("userResult", userResult_entity);

            Intent intent = new Intent(context, SetNicknameActivity.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Logging out means switching to a fresh guest session, and the private guestLogin runs even
     * while signed in. Only after that succeeds are the social providers and CttApi signed out,
     * the caller's runnable run and listeners notified. With 10, up to 11 requests are made before
     * logout_OnFailed.
     */
    public void doLogout(Activity activity, Runnable logout_OnSuccess, Runnable logout_OnFailed) {
        guestLogin(new Runnable() {
            @Override
            public void run() {
                oAuthLogout(activity);
                if (logout_OnSuccess != null) {
                    logout_OnSuccess.run();
                }
                notifyAuthStateChanged();
            }
        }, logout_OnFailed, 10);
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public int getAvatarId() {
        return this.userData.getAvatar_id();
    }

    /**
     * Returns the cached token through Observable.just unless a refresh is forced or nothing is
     * cached. In that case each subscription makes a new request, stores the token with
     * setBigoLiveToken and passes the RxJava 2 callbacks on to the RxJava 1 subscriber.
     */
    public Observable<String> getBigoLiveToken(final boolean force_refresh) {
        if (force_refresh || TextUtils.isEmpty(getBigoLiveToken())) {
            return Observable.create(new Observable.OnSubscribe<String>() {
                public void call(final Subscriber<? super String> subscriber) {
                    HttpMethods.getInstanceV3().getBigoToken(new Observer<String>() {
                        public void onSubscribe(Disposable d) {
                            subscriber.onStart();
                        }

                        public void onNext(String value) {
                            Auth.this.setBigoLiveToken(value);
                            subscriber.onNext(value);
                        }

                        public void onError(Throwable e) {
                            subscriber.onError(e);
                        }

                        public void onComplete() {
                            subscriber.onCompleted();
                        }
                    });
                }
            });
        }
        return Observable.just(getBigoLiveToken());
    }

    public Context getContext() {
        return this.context;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public long getExpireTime() {
        return this.expireTime;
    }

    public FirebaseUser getFireBaseUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    public int getGender() {
        return this.userData.getSex();
    }

    /**
     * Returns a local id for the signed-out state. It is generated once, saved under KEY_GUEST_ID
     * and then cached in the field.
     */
    public String getGuestId() {
        if (this.guestId == null) {
            this.guestId = SharedUtil.getString(this.context, KEY_GUEST_ID, null);
            if (this.guestId == null) {
                // "G" + length of the time code + time code, padded with random chars to 16
                String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
                String code = HexTransformatUtil.hex10ToAnly(chars, System.currentTimeMillis());
                String prefix = HexTransformatUtil.hex10ToAnly(chars, code.length());
                StringBuilder idBuilder = new StringBuilder("G");
                // For example, a 7-character time code with a 1-character prefix gives "G" plus 8
                // characters, so 7 random characters pad the id to 16. A longer prefix and code
                // leave fewer to add, and none if they already reach 16.
                idBuilder.append(prefix)
                        .append(code);
                char[] char_array = chars.toCharArray();
                Random rand = new Random();
                while (idBuilder.length() < 16) {
                    idBuilder.append(char_array[Math.abs(rand.nextInt()) % char_array.length]);
                }
                SharedUtil.putString(this.context, KEY_GUEST_ID, idBuilder.toString());
                // Calls itself again to read the saved value back, so the field matches what is
                // stored.
                return getGuestId();
            }
        }
        return this.guestId;
    }

    public String getName() {
        return this.userData.getUser_name();
    }

    public UserResult.Nc getNc() {
        return this.nc;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    public String getRegion() {
        return this.userData.getCountry();
    }

    public TokenAssets getTokenAssets() {
        return this.tokenAssets;
    }

    public UserConfigResponse getUserConfigResponse() {
        return this.userConfigResponse;
    }

    public UserResult.UserData getUserData() {
        return this.userData;
    }

    /**
     * Uses the server uuid while signed in and the local guest id otherwise; verifyVip sends this
     * value.
     */
    public String getUuid() {
        return isSignedIn() ? getUserData().getUuid() : getGuestId();
    }

    /**
     * When already signed in, it runs the success callback at once on the caller's thread and
     * makes no request. Otherwise the callbacks run later on an OkHttp thread.
     */
    public void guestLogin(Runnable guestLogin_OnSuccess, Runnable guestLogin_OnFailed) {
        if (isSignedIn()) {
            if (guestLogin_OnSuccess != null) {
                guestLogin_OnSuccess.run();
            }
            return;
        }
        guestLogin(guestLogin_OnSuccess, guestLogin_OnFailed, 1073741823);
    }

    /**
     * A session counts as guest when it is signed in and its reg_type is 0.
     */
    public boolean isGuestSignedIn() {
        return isSignedIn() && this.userData.getReg_type() == 0;
    }

    public boolean isSignedIn() {
        return this.refreshToken != null && !TextUtils.isEmpty(this.refreshToken);
    }

    /**
     * Returns true for signed-out sessions and for non-guest sessions. Only a guest session gets
     * the toast, the login screen and a false result.
     */
    public boolean isSignedInElse(Context context) {
        if (!isSignedIn() || !isGuestSignedIn()) {
            return true;
        }

        ToastUtil toastUtil = new ToastUtil(context, context.getString(R.string.need_login_to_continue), Toast.LENGTH_LONG);
        toastUtil.show();

        signIn(context);
        return false;
    }

    public boolean isUserProfileCompleted() {
        // Incomplete means userData is null or profile_complete is 0; completeUserProfile uses
        // this to set force.
        return this.userData != null && this.userData.getProfile_complete() != 0;
    }

    public boolean isUserProfileCompletedElseComplete(Context context) {
        if (isUserProfileCompleted()) {
            return true;
        }

        completeUserProfile(context);
        return false;
    }

    /**
     * Posts to the application handler, so it can be called from any thread; listeners run on that
     * handler's thread.
     */
    public void notifyAssetsUpdate() {
        AppApplication.getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (AuthStateListener authStateListener : authStateListeners) {
                    authStateListener.onAssetsUpdate(getTokenAssets());
                }
            }
        });
    }

    /**
     * Like the state variant, it needs a Looper on the calling thread because of new Handler().
     */
    public void notifyAssetsUpdate(final AuthStateListener authStateListener) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                authStateListener.onAssetsUpdate(getTokenAssets());
            }
        });
    }

    /**
     * Callable from any thread. isSignedIn, userData and the Firebase user are read when the
     * posted runnable runs, not when it is posted.
     */
    public void notifyAuthStateChanged() {
        AppApplication.getHandler().post(new Runnable() {
            @Override
            public void run() {
                boolean signedIn = isSignedIn();
                String uuid = getUuid();
                for (AuthStateListener authStateListener : authStateListeners) {
                    authStateListener.onAuthStateChanged(signedIn, userData, FirebaseAuth.getInstance().getCurrentUser());
                    authStateListener.onAssetsUpdate(getTokenAssets());
                }
            }
        });
    }

    /**
     * Signs out each linked provider through its helper. The "firebase" provider entry also signs
     * out FirebaseAuth itself. CttApi is logged out even when there is no Firebase user.
     */
    public void oAuthLogout(Activity activity) {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser != null) {
            for (UserInfo userInfo : firebaseUser.getProviderData()) {
                Log.d("AccountPager", "providerId: " + userInfo.getProviderId());
                switch (userInfo.getProviderId()) {
                    case "facebook.com":
                        Log.d("AccountPager", "User is signed in with Facebook");
                        new FaceBookLoginUtil(activity).signOut();
                        break;
                    case "google.com":
                        Log.d("AccountPager", "User is signed in with Google");
                        new GoogleLoginUtil(activity).signOut();
                        break;
                    case "twitter.com":
                        Log.d("AccountPager", "User is signed in with Twitter");
                        new TwitterLoginUtil(activity).signOut();
                        break;
                    case "firebase":
                        firebaseAuth.signOut();
                        break;
                }
            }
        }
        CttApi.getInstance().logout();
    }

    @Override
    public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
        notifyAuthStateChanged();
    }

    /**
     * The order matters. setUserData persists the user, refreshes nc from the email and
     * broadcasts. setRefreshToken then marks the session as signed in, broadcasts again and runs
     * verifyVip, which needs the new uuid.
     */
    public void onUserSignedIn(UserResult user) {
        // The nc from the response survives only when the user has an email; otherwise
        // refreshNcState resets both of its values to 0.
        setNc(user.getNc());
        setUserData(user.getUser());
        setAccessToken(user.getAccess_token());
        setRefreshToken(user.getToken());
        setExpireTime(user.getExpiretime());

        if (!isGuestSignedIn()) {
            // Only registered sessions log in to the forum, using the stored name and avatar.
            HttpMethods.getForumInstance().forumLogin(getName(), getUserData().getAvatar());
        }
    }

    /**
     * Merges concurrent refreshes: the first caller starts one request with 3 retries, and later
     * callers only queue their listener until it finishes. Without a refresh token, kick first
     * blocks for a new guest session and then the caller is told the refresh failed.
     */
    public void refreshToken(TokenRefreshListener listener) {
        final String tokenString = getRefreshToken();
        if (tokenString == null || tokenString.trim().isEmpty()) {
            kick();
            listener.onFailed();
            return;
        }

        tokenRefreshListeners.push(listener);
        if (this.tokenRefreshing) {
            return;
        }
        this.tokenRefreshing = true;
        refreshToken(new TokenRefreshListener() {
            @Override
            public void onSuccess(String accessToken) {
                setAccessToken(accessToken);
                // The new access token is saved before verifyVip runs and before any listener is
                // called, so getAccessToken already returns it.
                verifyVip();
                while (!tokenRefreshListeners.isEmpty()) {
                    tokenRefreshListeners.remove(0).onSuccess(getAccessToken());
                }
                // The flag is cleared only after draining. A listener that calls refreshToken
                // during the drain is queued and served by this same loop instead of starting a
                // new request.
                tokenRefreshing = false;
            }

            @Override
            public void onFailed() {
                while (!tokenRefreshListeners.isEmpty()) {
                    tokenRefreshListeners.remove(0).onFailed();
                }
                tokenRefreshing = false;
            }
        }, 3);
    }

    public void refreshUserProfile() {
        refreshUserProfile(null);
    }

    /**
     * onSuccess runs only after the fetched profile is stored and broadcast; errors are ignored,
     * and onSuccess is then not called.
     */
    public void refreshUserProfile(final Runnable onSuccess) {
        HttpMethods.getUserV2Instance().getProfile(new Observer<UserResult.UserData>() {
            public void onSubscribe(Disposable d) {
            }

            public void onNext(UserResult.UserData value) {
                setUserData(value);
                if (onSuccess != null) {
                    onSuccess.run();
                }
            }

            public void onError(Throwable e) {
            }

            public void onComplete() {
            }
        });
    }

    /**
     * Runs the chain getBalance, then getAct2Usd, then refreshPlatformToken, which feeds
     * tokenAssets.update. Nothing happens when signed out or when a chain is already running.
     */
    public void refreshWalletBalance() {
        if (_walletBalanceRefreshing) return;
        if (!isSignedIn()) return;
        _walletBalanceRefreshing = true;
        HttpMethods.getUserV2Instance().getBalance(new Observer<BalanceResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(final BalanceResponse balanceResponse) {
                // The rate is requested only after the balance arrives, so both responses can be
                // passed together to refreshPlatformToken.
                HttpMethods.getUserV2Instance().getAct2Usd(new Observer<Act2UsdResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Act2UsdResponse act2UsdResponse) {
                        refreshPlatformToken(balanceResponse, act2UsdResponse);

                    }

                    @Override
                    public void onError(Throwable e) {
                        _walletBalanceRefreshing = false;
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                _walletBalanceRefreshing = false;
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void removeAuthStateListeners(AuthStateListener authStateListener) {
        this.authStateListeners.remove(authStateListener);
    }

    public void setBigoLiveToken(String token) {
        this.bigoLiveToken = token;
        SharedUtil.putString(getContext(), KEY_BIGOLIVE_TOKEN, token);
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setNc(UserResult.Nc nc) {
        if (nc == null) {
            nc = new UserResult.Nc();
        }
        this.nc = nc;
    }

    /**
     * Null becomes an empty UserData. The user is saved as JSON, a sticky OnUserProfileUpdateEvent
     * is posted, nc is refreshed from the email and listeners are notified.
     */
    public void setUserData(UserResult.UserData userData) {
        if (userData == null) {
            userData = new UserResult.UserData();
        }
        this.userData = userData;
        SharedUtil.putString(this.context, KEY_USER_DATA,
                new Gson().toJson(userData));

        EventBus.getDefault().postSticky(new OnUserProfileUpdateEvent());

        refreshNcState();
        notifyAuthStateChanged();
    }

    /**
     * With an avatar, the Base64 image is decoded, shrunk, written as a temporary JPEG and
     * uploaded, and its URL goes to setUserProfile. Without one, setUserProfile gets an empty
     * avatar URL.
     */
    public void setUserInfo(final String birthDate, final String name, final String region, final int gender, final int avatar, final String avatarBase64, final Runnable onSuccess, final Runnable onFailure) {
        if (avatarBase64 != null) {
            try {
                File file = File.createTempFile("avatar", ".jpg");

                file.deleteOnExit();
                try {
                    String imgStr;
                    // Handles data-URI input: for "data:image/jpeg;base64,AAAA" only the part
                    // after the first comma is decoded.
                    if (avatarBase64.contains(",")) {
                        imgStr = avatarBase64.split(",")[1];
                    } else {
                        imgStr = avatarBase64;
                    }
                    byte[] bytes = Base64.decode(imgStr, Base64.DEFAULT);

                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();

                    // scale down so the longer side is at most 320 px
                    int maxSize = 320;
                    float maxBound = (float) Math.max(w, h);
                    if (maxBound > (float) maxSize) {
                        // For example, 1280×960 gives maxBound 1280 and scale 320/1280 = 0.25, so
                        // the result is 320×240. A 300×200 image stays unchanged.
                        float scale = (float) maxSize / maxBound;
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);
                        Bitmap temp = bitmap;
                        bitmap = Bitmap.createBitmap(temp, 0, 0, w, h, matrix, false);
                        // The original bitmap is recycled once the scaled copy exists, to free its
                        // pixel memory early.
                        temp.recycle();
                    }

                    FileOutputStream out = new FileOutputStream(file);
                    // Saved as JPEG at quality 80 into the temporary file, which is removed on
                    // exit.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.flush();
                    out.close();

                    bitmap.recycle();
                    HttpMethods.getUserV2UploadInstance().uploadAvatar(file, new Observer<UploadAvatarResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(UploadAvatarResponse uploadAvatarResponse) {
                            Log.e("UPLOAD", "SUCCESS  " + uploadAvatarResponse.getUrl());
                            // Uses the URL returned by the upload, so the profile update starts
                            // only after the upload succeeds.
                            Auth.getInstance().setUserProfile(birthDate, name, region, gender, avatar, uploadAvatarResponse.getUrl(), onSuccess, onFailure);

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("UPLOAD", "FAIL1  " + e.toString());
                            if (onFailure != null) {
                                onFailure.run();
                            }
                        }

                        public void onComplete() {
                        }
                    });

                } catch (Exception e) {
                    // Decoding, scaling, writing or starting the upload failed; the caller's
                    // onFailure runs.
                    Log.e("UPLOAD", "FAIL2  " + e.toString());
                    if (onFailure != null) {
                        onFailure.run();
                    }
                }

            } catch (IOException e) {
                // Only reached when the temporary file cannot be created; the error is printed and
                // neither callback runs.
                e.printStackTrace();
            }
        } else {
            Auth.getInstance().setUserProfile(birthDate, name, region, gender, avatar, "", onSuccess, onFailure);
        }

    }

    /**
     * Sends sex and avatar_id as strings. On success it stores the returned user, updates the
     * forum profile with the new name and avatar, then runs onSuccess.
     */
    public void setUserProfile(String birthday, String nickname, String country, int sex, int avatar_id, String avatar_url, final Runnable onSuccess, final Runnable onFailure) {
        HttpMethods.getUserV2Instance().updateProfile(
                birthday, nickname, avatar_url, String.valueOf(avatar_id), String.valueOf(sex), country,
                new Observer<UserResult.UserData>() {
                    public void onSubscribe(Disposable d) {
                    }

                    public void onNext(UserResult.UserData value) {
                        setUserData(value);
                        HttpMethods.getForumInstance().forumUpdateProfile(getName(), getUserData().getAvatar());
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                    }

                    public void onError(Throwable e) {
                        if (onFailure != null) {
                            onFailure.run();
                        }
                    }

                    public void onComplete() {
                    }
                });
    }

    /**
     * Opens AccountLoginActivity and keeps it out of recents; an exception while starting it is
     * ignored.
     */
    public void signIn(Context context) {
        try {
            Intent intent = new Intent(context, AccountLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    @Deprecated
    class SyncBoolean {
        private boolean processing = true;
        private boolean success;

        boolean isProcessing() {
            return this.processing;
        }

        boolean isSuccess() {
            // Polls every 100 ms and ignores interrupts, so the wait ends only when setSuccess is
            // called.
            while (isProcessing()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
            return this.success;
        }

        public void setSuccess(boolean success) {
            // success is written before processing is cleared, so the waiting thread reads the
            // final value after the loop ends.
            this.success = success;
            this.processing = false;
        }
    }

    /**
     * Wallet snapshot: token balance, platform coin balance and USD rate, persisted as plain
     * strings. usdValuation is recomputed whenever the balance or the rate changes.
     */
    public static class TokenAssets {
        private static final String KEY_PLATFORM_COIN = "TokenAssets:platformCoin";
        private static final String KEY_TOKEN_BALANCE = "TokenAssets:tokenBalance";
        private static final String KEY_USD_RATE = "TokenAssets:usdRate";
        private BigDecimal tokenBalance = new BigDecimal("0");
        private BigDecimal platformCoinBalance = new BigDecimal("0");
        private BigDecimal usdRate = new BigDecimal("0");
        private BigDecimal usdValuation = new BigDecimal("0");

        /**
         * Private, so only Auth creates it. It starts from zeros and then loads the saved values.
         */
        private TokenAssets() {
            load();
        }

        /**
         * While signed out, it replaces the displayed amount with the unknown_balance text; if the
         * resource lookup fails, the number is kept.
         */
        private static String invisibleIfUnAuthorize(String str) {
            if (!Auth.getInstance().isSignedIn()) {
                try {
                    str = AppApplication.getContext().getString(R.string.unknown_balance);
                } catch (Exception e) {
                }
            }
            return str;
        }

        /**
         * Parses each saved string with BigDecimal. Loading stops at the first value that fails to
         * parse, and the fields after it keep their zero defaults.
         */
        private void load() {
            try {
                Context context = AppApplication.getContext();
                if (context == null) {
                    return;
                }
                setTokenBalance(new BigDecimal(SharedUtil.getString(context, "TokenAssets:tokenBalance", "0")));
                setUsdRate(new BigDecimal(SharedUtil.getString(context, "TokenAssets:usdRate", "0")));
                setPlatformCoinBalance(new BigDecimal(SharedUtil.getString(context, "TokenAssets:platformCoin", "0")));
            } catch (Exception e) {
            }
        }

        /**
         * Writes through the String getters, so what is saved is exactly what those getters
         * return.
         */
        private void save() {
            try {
                Context context = AppApplication.getContext();
                if (context == null) {
                    return;
                }
                SharedUtil.putString(context, "TokenAssets:tokenBalance", getTokenBalanceString());
                SharedUtil.putString(context, "TokenAssets:usdRate", getUsdRateString());
                SharedUtil.putString(context, "TokenAssets:platformCoin", getPlatformCoinBalanceString());
            } catch (Exception e) {
            }
        }

        private void updateUsdValuation() {
            // For example, a balance of 12.5 and a rate of 0.2 give 2.50, which
            // getUsdValuationString formats as "2.50".
            this.usdValuation = getTokenBalance().multiply(getUsdRate());
        }

        public BigDecimal getPlatformCoinBalance() {
            return this.platformCoinBalance;
        }

        public String getPlatformCoinBalance2fString() {
            // DecimalFormat "0.00" always shows two decimals: 3 becomes "3.00" and 3.456 becomes
            // "3.46".
            return invisibleIfUnAuthorize(new DecimalFormat("0.00").format(getPlatformCoinBalance().stripTrailingZeros()));
        }

        public String getPlatformCoinBalanceString() {
            // stripTrailingZeros plus toPlainString turns 12.500 into "12.5" and 100.00 into
            // "100", without exponent notation.
            return invisibleIfUnAuthorize(getPlatformCoinBalance().stripTrailingZeros().toPlainString());
        }

        public BigDecimal getTokenBalance() {
            return this.tokenBalance;
        }

        public String getTokenBalanceString() {
            return invisibleIfUnAuthorize(getTokenBalance().stripTrailingZeros().toPlainString());
        }

        public BigDecimal getUsdRate() {
            return this.usdRate;
        }

        public String getUsdRateString() {
            return getUsdRate().stripTrailingZeros().toPlainString();
        }

        public BigDecimal getUsdValuation() {
            return this.usdValuation;
        }

        public String getUsdValuationString() {
            return invisibleIfUnAuthorize(new DecimalFormat("0.00").format(getUsdValuation().stripTrailingZeros()));
        }

        public void setPlatformCoinBalance(BigDecimal bigDecimal) {
            if (bigDecimal == null) {
                bigDecimal = new BigDecimal("0");
            }
            this.platformCoinBalance = bigDecimal;
        }

        public void setTokenBalance(BigDecimal bigDecimal) {
            if (bigDecimal == null) {
                bigDecimal = new BigDecimal("0");
            }
            this.tokenBalance = bigDecimal;
            updateUsdValuation();
        }

        public void setUsdRate(BigDecimal bigDecimal) {
            if (bigDecimal == null) {
                bigDecimal = new BigDecimal("0");
            }
            this.usdRate = bigDecimal;
            updateUsdValuation();
        }

        /**
         * Builds all three amounts from the server responses, then notifies listeners and saves;
         * negative platformCoin values are stored as 0.
         */
        public void update(BalanceResponse result, Act2UsdResponse rate, float platformCoin) {
            setTokenBalance(new BigDecimal(result.getAct()));
            setUsdRate(new BigDecimal(rate.getRate()));
            float f = 0.0f;
            if (platformCoin >= 0.0f) {
                f = platformCoin;
            }
            // Converts the float through double, so 2.5f stays exactly 2.5, while a value such as
            // 0.1f keeps its long binary expansion.
            setPlatformCoinBalance(new BigDecimal((double) f));
            // Listeners are notified before save runs, so they see the new values even if saving
            // fails.
            Auth.getInstance().notifyAssetsUpdate();
            save();
        }
    }

    /**
     * Implemented by UI code. Both callbacks run on the handler thread that posted them, and each
     * state broadcast sends onAuthStateChanged first and then onAssetsUpdate.
     */
    public interface AuthStateListener {
        void onAssetsUpdate(TokenAssets tokenAssets);

        void onAuthStateChanged(boolean isSignIn, UserResult.UserData userData, FirebaseUser firebaseUser);
    }

    /**
     * Receives the outcome of refreshToken; queued callers are all given the same new access token
     * or the same failure.
     */
    public interface TokenRefreshListener {
        void onFailed();

        void onSuccess(String newAccessToken);
    }
}
