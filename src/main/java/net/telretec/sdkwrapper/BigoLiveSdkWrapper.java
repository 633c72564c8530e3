/*
 * Connects the Bigo Live SDK to the app's own sign-in by acting both as the SDK's login-info
 * listener and as an Auth state listener. onApplicationAttachBaseContext and onApplicationCreate
 * start the SDK; onApplicationCreate also stores the Application and passes this object to
 * BigoLiveSDK.login. When the SDK asks for a login, doThirdPartyLogin opens LoginActivity and
 * keeps the subscriber. The later onAuthStateChanged callback answers it with a profile built from
 * the current Firebase user. User id, token and sign-in state are all read from Auth.
 */
package net.telretec.sdkwrapper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import java.util.Map;

import net.telretec.activities.LoginActivity;
import net.telretec.auth.Auth;
import net.telretec.model.UserResult;

import rx.Observable;
import rx.Subscriber;

import sg.bigo.live.sdk.BigoLiveSDK;
import sg.bigo.live.sdk.LiveSdkUserInfo;
import sg.bigo.live.sdk.SDKLoginInfoListener;

public class BigoLiveSdkWrapper extends SDKLoginInfoListener implements Auth.AuthStateListener {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static BigoLiveSdkWrapper instance;

    private Application application;
    private Subscriber<? super LiveSdkUserInfo> loginSubscriber;

    /**
     * Registering here is what routes every Auth sign-in change to onAuthStateChanged.
     */
    private BigoLiveSdkWrapper() {
        Auth.getInstance().addAuthStateListeners(this);
    }

    public static BigoLiveSdkWrapper getInstance() {
        if (instance == null) {
            instance = new BigoLiveSdkWrapper();
        }
        return instance;
    }

    public static void onApplicationAttachBaseContext(Application application, Context base) {
        BigoLiveSDK.attachBaseContext(base);
    }

    /**
     * Must run before the SDK subscribes to doThirdPartyLogin, because that code starts the
     * activity from the stored application.
     */
    public void onApplicationCreate(Application application) {
        this.application = application;
        BigoLiveSDK.init(application);
        BigoLiveSDK.login(this);
    }

    @Override
    public Observable<LiveSdkUserInfo> doThirdPartyLogin() {
        return Observable.create(new Observable.OnSubscribe<LiveSdkUserInfo>() {
            @Override
            public void call(Subscriber<? super LiveSdkUserInfo> subscriber) {
                Intent intent = new Intent(application, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
                loginSubscriber = subscriber;
            }
        });
    }

    /**
     * Builds a fresh object on each call. With no Firebase user, only the empty location is set.
     */
    public LiveSdkUserInfo getUserInfo() {
        LiveSdkUserInfo userInfo = new LiveSdkUserInfo();
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        if (firebaseUser != null) {
            // Name, email address, and profile photo Url
            userInfo.setNickName(firebaseUser.getDisplayName());

            Uri photoUrl = firebaseUser.getPhotoUrl();
            if (photoUrl != null) {
                Log.e("BIGO", "头像地址" + photoUrl.toString());
                userInfo.setAvatar(photoUrl.toString());
            }
            // The login name is the account email, which may be null for some providers.
            userInfo.setLoginName(firebaseUser.getEmail());

            providers:
            for (int i = 0; i < firebaseUser.getProviderData().size(); i++) {
                switch (((UserInfo) firebaseUser.getProviderData().get(i)).getProviderId()) {
                    case "facebook.com":
                    case "google.com":
                    case "twitter.com":
                        // stop at the first known sign-in provider
                        break providers;
                }
            }
            userInfo.setLoginType("stub!");
        }
        // Set in both branches, so the SDK always gets a non-null location.
        userInfo.setLocation(new LiveSdkUserInfo.LocationStruct());
        Log.e("BIGO", "userInfo: " + userInfo.toString());
        return userInfo;
    }

    @Override
    public String getUserId() {
        // The user id is the Auth uuid, so it changes only when Auth's own account changes.
        String uuid = Auth.getInstance().getUuid();
        Log.e("BIGO", "userId: " + uuid);
        return uuid;
    }

    @Override
    public String getAppID() {
        return "YOUR_BIGO_LIVE_APP_ID";
    }

    @Override
    public Observable<String> getToken(boolean forceRefresh) {
        // Token fetching, including forced refresh, is left to Auth.
        return Auth.getInstance().getBigoLiveToken(forceRefresh);
    }

    @Override
    public Map getExtraInfo() {
        return super.getExtraInfo();
    }

    /**
     * 是否登陆了第三方
     *
     * @return 是否登陆了第三方
     */
    @Override
    public boolean getThirdPartyLoginState() {
        // Reports Auth's state, not Firebase's directly.
        return Auth.getInstance().isSignedIn();
    }

    @Override
    public void onAuthStateChanged(boolean signedIn, UserResult.UserData userData, FirebaseUser firebaseUser) {
        // A pending login request from doThirdPartyLogin is completed with the profile. Otherwise
        // the SDK is told about a sign-in that it did not start. If delivery throws, the
        // subscriber is dropped. After a successful completion it is dropped as well.
        if (signedIn) {
            if (loginSubscriber != null) {
                try {
                    loginSubscriber.onNext(getUserInfo());
                    loginSubscriber.onCompleted();
                    loginSubscriber = null;
                } catch (Exception e) {
                    loginSubscriber = null;
                }
            } else {
                BigoLiveSDK.notifyThirdPartyLoginSuccess(null);
            }

            // Runs after both branches above, so the SDK receives a fresh profile on every
            // sign-in.
            BigoLiveSDK.updateUserInfo(getUserInfo());
        } else {
            // Any signed-out state logs the SDK out as well.
            BigoLiveSDK.logout();
        }
    }

    @Override
    public void onAssetsUpdate(Auth.TokenAssets tokenAssets) {

    }
}
