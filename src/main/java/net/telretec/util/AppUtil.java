/*
 * Static Android helpers sharing two pieces of state: a strong list of registered activities and a
 * weak reference to a "top" activity. addActivity and removeActivity keep the list that
 * getSliderBackBitmap reads to draw the window of the activity beneath the newest one.
 * activityToBitmap and getViewBitmap render a window into an RGB_565 bitmap. The version lookups
 * go through getContext, which calls isPackageInstalled first. The remaining methods query the
 * running-task and process lists, installed packages, system bar sizes and the SDK level.
 */
package net.telretec.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AppUtil {
    /**
     * Holds activities strongly in registration order, so each one stays reachable until
     * removeActivity is called with it.
     */
    private static ArrayList<Activity> mActivities = new ArrayList<>();
    /**
     * The weak reference lets a destroyed activity be collected; getTopActivity then returns null.
     */
    public static WeakReference<Activity> topActivity = new WeakReference<>(null);

    /**
     * Returns null for a null activity, or when the drawn bitmap has zero width or height, so
     * callers only ever see a non-empty image.
     */
    static Bitmap activityToBitmap(Activity activity){
        if (activity == null)
            return null;
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheQuality(524288);//high_quality
        view.setDrawingCacheEnabled(false);
        view.buildDrawingCache(false);
        Bitmap bitmap = getViewBitmap(view);
        if ((bitmap != null) && (bitmap.getHeight() != 0) && (bitmap.getWidth() != 0))
            return bitmap;
        else
            return null;
    }

    @SuppressLint("NewApi")
    public static boolean checkDeviceHasNavigationBar(Context context) {
        // The device is treated as having an on-screen navigation bar only when it has neither a
        // permanent menu key nor a hardware back key.
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if (!hasMenuKey && !hasBackKey) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Invokes the hidden Activity method convertFromTranslucent by reflection. Every Throwable is
     * swallowed, so on platforms without that method the call does nothing.
     */
    public static void convertActivityToTranslucent(Activity activity) {
        try {
            Method getActivityOptions = Activity.class.getDeclaredMethod("convertFromTranslucent");
            getActivityOptions.setAccessible(true);
            getActivityOptions.invoke(activity);
        } catch (Throwable t) {
        }
    }

    public static void convertActivityToTransparent(Activity activity) {
        try {
            // Finds the hidden listener type by simple-name match, because convertToTranslucent
            // must be looked up with its exact parameter type; null is then passed as the listener
            // argument.
            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            for (Class clazz : classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }
            Method method = Activity.class.getDeclaredMethod("convertToTranslucent",
                    translucentConversionListenerClazz);
            method.setAccessible(true);
            method.invoke(activity, new Object[] {
                    null
            });
        } catch (Throwable t) {
        }
    }

    public static boolean hasActivityForeground(Context context, String packageName) {
        ActivityManager activityManager =(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List rti = activityManager.getRunningTasks(1);
        // Compares against the package of the top activity of the single most recent task; a null
        // or empty task list is compared as the empty string.
        return packageName.equals(!(rti != null && !rti.isEmpty())?"":((ActivityManager.RunningTaskInfo)rti.get(0)).topActivity.getPackageName());
    }

    /**
     * Returns the given context unchanged for its own package, and also for a package that is not
     * installed. A foreign installed package gets its own context; null means creating it failed.
     */
    public static Context getContext(Context context, String packageName){
        Context appContext = context;
        if (!packageName.equals(context.getPackageName())){
            if (isPackageInstalled(context, packageName)){
                try {
                    appContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    return null;
                } catch (SecurityException e){
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return appContext;
    }

    /**
     * Returns 0 both when the context cannot be created and when the package is not found.
     */
    public static int getVersionCode(Context context, String packageName){
        try {
            Context cx = getContext(context, packageName);
            if (cx == null)
                return 0;
            return cx.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return 0;
    }

    public static String getVersionName(Context context, String packageName){
        Context cx = getContext(context, packageName);
        try {
            return cx.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    public static List<PackageInfo> getInstalledPackages(Context context) {
        return context.getPackageManager().getInstalledPackages(0);
    }

    public static boolean isAppAvailable(Context context, String packageName) {
        return isAppAvilible(context, packageName);
    }

    private static boolean isAppAvilible(Context context, String packageName)
    {
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < installedPackages.size(); i++)
        {
            // Package names are matched ignoring case, unlike isPackageInstalled, which uses exact
            // lookup.
            if (installedPackages.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    public static boolean isPackageInstalled(final Context c, final String packageName)
    {
        // The calling app's own package short-circuits to true without a PackageManager query.
        if (packageName.equals(c.getPackageName()))
            return true;
        try
        {
            return c.getPackageManager().getApplicationInfo(packageName, 1024) != null;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * 应用是否在前台
     * @param context
     * @return
     */
    public static boolean isProcessForeground(Context context) {
        String packageString = context.getApplicationInfo().processName;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses
                = activityManager.getRunningAppProcesses();
        if (appProcesses == null || appProcesses.isEmpty()) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess
                : appProcesses) {
            // Only the first process whose name equals the app's main process name decides the
            // result; IMPORTANCE_VISIBLE or lower counts as not foreground.
            if (packageString.contentEquals(appProcess.processName)) {
                return appProcess.importance
                        == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static Bitmap getViewBitmap(View view){
        Bitmap bitmap;
        Canvas canvas;
        // Sized to the view's current layout. The view must already be measured and laid out,
        // because Bitmap.createBitmap rejects a zero width or height.
        bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        canvas = new Canvas();
        canvas.setBitmap(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    public static int getNavigationBarHeight(Activity activity){
        int value=0;
        // Returns 0 without reading the dimen when checkDeviceHasNavigationBar reports hardware
        // keys.
        if (!checkDeviceHasNavigationBar(activity))
            return 0;
        Resources resources=activity.getResources();
        int i = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        value = resources.getDimensionPixelSize(i);
        return value;
    }


    public static int getSDKVersion(){
        return Build.VERSION.SDK_INT;
    }

    public static Bitmap getSliderBackBitmap(){
        Bitmap bitmap = null;
        if (mActivities != null) {
            int size = mActivities.size();
            // Needs at least two registered activities. For example, with size 3 it draws index 1,
            // the activity added just before the latest one.
            if (size > 1){
                bitmap = activityToBitmap(mActivities.get(size - 2));
            }
        }
        return bitmap;
    }

    public static int getStatusBarHeight(Context context){
        int statusHeight = 0;
        int i = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier yields 0 when the dimen is absent, so the height then stays 0.
        if (i > 0)
            statusHeight = context.getResources().getDimensionPixelSize(i);
        return statusHeight;
    }

    public static Activity getTopActivity(){return topActivity.get();}

    public static void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public static void setTopActivity(Activity activity) {
        AppUtil.topActivity =  new WeakReference<>(activity);
    }

    public static boolean isMarshmallow(){
        // True for API level 23 and above.
        return getSDKVersion() > 22;
    }
}
