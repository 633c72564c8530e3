package com.cytevia.cttapi.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cytevia.cttapi.model.ChannelAndGameinfo;
import com.cytevia.cttapi.model.UserLoginResponse;
import com.cytevia.cttapi.model.UserRegisterResponse;
import com.cytevia.cttapi.util.MCErrorCodeUtils;
import com.google.gson.Gson;

import java.io.IOException;

import net.telretec.AppApplication;
import net.telretec.web_service.ServerSetting;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * @类名： CttApi
 * @描述：
 *   平台账号接口: registers and signs in the platform (CTT) account over HTTP and keeps the signed-in
 *   account on this device (SharedPreferences), so it stays signed in across restarts until logout().
 *   Every answer is JSON {"code": 200, "msg": "", "data": {...}}; any other code is an error whose
 *   code goes to the ErrorListener (see MCErrorCodeUtils). Listeners run on the network thread.
 */
public class CttApi {

    private static final String BASE_URL = "https://sdk.cttapi.example/";
    private static final String PREFS_NAME = "cttapi";
    private static final String KEY_LOGIN_RESPONSE = "login_response";
    private static final String KEY_USER_INFO = "user_info";
    private static final int CODE_SUCCESS = 200;

    private static CttApi instance;

    private final Context applicationContext;
    private final SharedPreferences preferences;
    private final OkHttpClient httpClient = new OkHttpClient();
    private final Gson gson = new Gson();
    private UserLoginResponse loginResponse;
    private ChannelAndGameinfo userInfo;

    private CttApi(Context context) {
        applicationContext = context.getApplicationContext();
        preferences = applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Gson returns null for the absent key, so a signed-out device starts with both fields
        // null.
        loginResponse = gson.fromJson(preferences.getString(KEY_LOGIN_RESPONSE, null), UserLoginResponse.class);
        userInfo = gson.fromJson(preferences.getString(KEY_USER_INFO, null), ChannelAndGameinfo.class);
    }

    /**
     * Made on first use with the application's context.
     */
    public static synchronized CttApi getInstance() {
        // Synchronized, so two threads on first use cannot each build an instance and read the
        // stored account separately.
        if (instance == null) {
            // AppApplication sets its context in attachBaseContext, so this works from any point
            // after that.
            instance = new CttApi(AppApplication.getContext());
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * The signed-in account, or null when signed out.
     */
    public UserLoginResponse getLoginResponse() {
        return loginResponse;
    }

    /**
     * The signed-in user as last known (after login, or after getUserInfoByUserId), or null when
     * signed out.
     */
    public ChannelAndGameinfo getUserInfo() {
        return userInfo;
    }

    /**
     * 注册账号. code is the verification code (empty for an e-mail account). With cache the
     * password is copied into the answer, so the caller can sign in with it at once.
     */
    public void registerWithCache(String account, String code, final String password, final boolean cache,
                                  final ResponseListener<UserRegisterResponse> responseListener, final ErrorListener errorListener) {
        // For an e-mail account the code field is still sent, as an empty string.
        FormBody body = new FormBody.Builder()
                .add("account", account)
                .add("code", code)
                .add("password", password)
                .build();
        post("sdk/user/register", body, new ResponseListener<String>() {
            @Override
            public void onResponse(String data) {
                UserRegisterResponse response = gson.fromJson(data, UserRegisterResponse.class);
                // Without cache, the answer keeps the password the server sent.
                if (cache) {
                    response.setPassword(password);
                }
                responseListener.onResponse(response);
            }
        }, errorListener);
    }

    /**
     * 登录. On success the account is kept on this device until logout().
     */
    public void login(String account, String password, final ResponseListener<UserLoginResponse> responseListener,
                      final ErrorListener errorListener) {
        FormBody body = new FormBody.Builder()
                .add("account", account)
                .add("password", password)
                .build();
        post("sdk/user/login", body, new ResponseListener<String>() {
            @Override
            public void onResponse(String data) {
                UserLoginResponse response = gson.fromJson(data, UserLoginResponse.class);
                // This uses the same lock as logout(), so the fields and their stored copy change
                // together with a sign-out.
                synchronized (CttApi.this) {
                    loginResponse = response;
                    // userInfo is derived from the login answer, so getUserInfo() is non-null as
                    // soon as login succeeds, before any info call.
                    userInfo = new ChannelAndGameinfo(response);
                    // apply() writes in the background, but the fields above already hold the new
                    // account for readers in this process.
                    preferences.edit()
                            .putString(KEY_LOGIN_RESPONSE, gson.toJson(loginResponse))
                            .putString(KEY_USER_INFO, gson.toJson(userInfo))
                            .apply();
                }
                // The listener is called outside the lock, so a slow listener cannot hold up
                // logout() or other answers.
                responseListener.onResponse(response);
            }
        }, errorListener);
    }

    /**
     * 获取用户信息 (nickname and platform coin balance) with the session token of the signed-in
     * account. errorListener may be null.
     */
    public void getUserInfoByUserId(String userId, final ResponseListener<ChannelAndGameinfo> responseListener,
                                    final ErrorListener errorListener) {
        // The account is read once into a local, so the null check and the token come from the
        // same object even if logout() runs meanwhile.
        UserLoginResponse login = loginResponse;
        FormBody body = new FormBody.Builder()
                .add("userId", userId)
                .add("token", login != null && login.getToken() != null ? login.getToken() : "")
                .build();
        post("sdk/user/info", body, new ResponseListener<String>() {
            @Override
            public void onResponse(String data) {
                ChannelAndGameinfo response = gson.fromJson(data, ChannelAndGameinfo.class);
                synchronized (CttApi.this) {
                    // an answer that arrives after logout is not kept
                    if (loginResponse != null) {
                        // The answer replaces the whole cached user, not single fields.
                        userInfo = response;
                        preferences.edit().putString(KEY_USER_INFO, gson.toJson(userInfo)).apply();
                    }
                }
                // The caller gets the answer even when it was not kept because of a logout.
                responseListener.onResponse(response);
            }
        }, errorListener);
    }

    /**
     * 退出登录: forgets the signed-in account on this device.
     */
    public synchronized void logout() {
        loginResponse = null;
        userInfo = null;
        // Both keys are removed, so the next start reads null for both and stays signed out.
        preferences.edit().remove(KEY_LOGIN_RESPONSE).remove(KEY_USER_INFO).apply();
    }

    /**
     * Posts the form and hands the "data" object of a successful answer, as JSON text, to the
     * listener.
     */
    private void post(String path, FormBody body, final ResponseListener<String> responseListener,
                      final ErrorListener errorListener) {
        Request request = new Request.Builder()
                .url(ServerSetting.rebase(BASE_URL + path))
                .post(body)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1 marks a request that got no answer at all.
                error(-1, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status goes to the ErrorListener as its own code, with no body
                // parsing.
                if (!response.isSuccessful()) {
                    error(response.code(), new IOException("HTTP " + response.code()));
                    return;
                }
                JSONObject data;
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // An answer without a code reads as -1 and is treated as an error.
                    int code = jsonObject.optInt("code", -1);
                    if (code != CODE_SUCCESS) {
                        String msg = jsonObject.optString("msg", "");
                        // The server's msg wins; the code's own text is used only when msg is
                        // empty.
                        error(code, new Exception(TextUtils.isEmpty(msg) ? MCErrorCodeUtils.getErrorMsg(code) : msg));
                        return;
                    }
                    // This throws when data is missing or is not an object, which the catch turns
                    // into a -1 error.
                    data = jsonObject.getJSONObject("data");
                } catch (Exception e) {
                    error(-1, e);
                    return;
                }
                // This is outside the try, so an exception thrown by the listener is not reported
                // to the ErrorListener as a failed request.
                responseListener.onResponse(data.toString());
            }

            private void error(int code, Exception e) {
                // errorListener may be null, as getUserInfoByUserId allows.
                if (errorListener != null) {
                    errorListener.onError(code, e);
                }
            }
        });
    }
}
