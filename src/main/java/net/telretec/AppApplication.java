package net.telretec;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.multidex.MultiDex;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.telretec.adhub.UnitedAdHub;
import net.telretec.auth.Auth;
import net.telretec.receiver.ConnectionChangeReceiver;
import net.telretec.sdkwrapper.BigoLiveSdkWrapper;
import net.telretec.util.AppUtil;
import net.telretec.util.Constant;
import net.telretec.util.LanguageUtil;
import net.telretec.util.preference.SharedUtil;

/**
 * The application: holds the process-wide context, handler and analytics, and runs the start-up work that nothing
 * else calls (MultiDex, the start values of Constant, the sign-in and SDK singletons, the network alert's receiver
 * and the top activity that its toast is shown on).
 */
public class AppApplication extends Application {

    public static FirebaseAnalytics sFirebaseAnalytics;

    private static AppApplication sInstance;
    private static Handler sHandler;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // AppPreferences and other eager singletons call getContext() in their constructors
        sInstance = this;
        MultiDex.install(this);
        BigoLiveSdkWrapper.onApplicationAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        sHandler = new Handler(Looper.getMainLooper());
        sFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Constant.SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
        Constant.SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;
        Constant.NIGHT_MODE = SharedUtil.getBoolean(this, SharedUtil.KEY_NIGHT_MODE, false);
        Constant.DOWNLOAD_DIR = SharedUtil.getString(this, SharedUtil.FILE_DIR, Constant.DOWNLOAD_DIR);
        Constant.LAUNCH_TIME = SharedUtil.getLaunchTime(this, true);
        // the code's own appmode link stores the home shell; the classical one unless the newer is chosen
        Constant.HOME_CLASSICAL_UI = !"innovative".equals(SharedUtil.getString(this, "APP_MODE", ""));
        LanguageUtil.setSelectedLanguage(this);

        Auth.init(this);
        BigoLiveSdkWrapper.getInstance().onApplicationCreate(this);
        UnitedAdHub.getInstance().onApplicationCreate(this);

        registerReceiver(new ConnectionChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                AppUtil.setTopActivity(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AppUtil.addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                AppUtil.removeActivity(activity);
            }
        });
    }

    public static AppApplication getContext() {
        return sInstance;
    }

    public static Handler getHandler() {
        return sHandler;
    }

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return sFirebaseAnalytics;
    }
}
