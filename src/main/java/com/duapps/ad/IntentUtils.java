/*
 * Static helpers around intents and the device. They check whether an activity can handle an
 * intent, check a runtime permission, open a URI in a new task, test bit flags and turn display
 * rotation plus configuration orientation into one orientation code. openUriIfResolvable checks
 * resolution before starting, while openUri starts directly and drops any launch failure.
 */
package com.duapps.ad;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Surface;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class IntentUtils {

    private static final AtomicLong idCounter = new AtomicLong(1);

    private static boolean hasActivityFor(Context context, @NonNull final Intent intent) {
        List<ResolveInfo> list = null;
        try {
            final PackageManager pm = context.getPackageManager();
            if (pm != null) {
                list = pm.queryIntentActivities(intent, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !list.isEmpty();
    }

    /**
     * 检查意图是否可用.
     */
    public static boolean canHandleIntent(@NonNull Context context, @NonNull Intent intent) {
        try {
            // Resolves activities with no match flags; a null package manager surfaces as the
            // caught NullPointerException and yields false.
            return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
        } catch (NullPointerException error) {
            return false;
        }
    }

    @TargetApi(23)
    public static boolean hasPermission(@NonNull final Context context, @NonNull final String permission) {
    	Preconditions.checkNotNull(context);
    	Preconditions.checkNotNull(permission);
        int result;
        try {
            // Any exception from the permission check counts as not granted.
            result = ContextCompat.checkSelfPermission(context, permission);
        } catch (final Exception e) {
            return false;
        }

        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 如果有Activity能处理给定的URI, 则打开它.
     *
     */
    public static boolean openUriIfResolvable(final Context context, @NonNull final Uri url) {
        final Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(url);
        // NEW_TASK lets the intent start from a context that is not an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Querying first avoids ActivityNotFoundException when nothing can view the URI, and the
        // same result is returned.
        boolean activityAvailable = hasActivityFor(context, i);
        if (activityAvailable) {
            context.startActivity(i);
        }
        return activityAvailable;
    }

    /**
     * 通用方法打开URI.
     */
    public static void openUri(final Context context, final Uri uri) {
        // A null URI does nothing, and start failures are dropped, so callers get no signal that
        // nothing opened.
        if (uri != null) {
            final Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
            launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(launchBrowser);
            } catch (final Exception e) {
                return;
            }
        }
    }
    
    /**
     * 判断flags中指定的标志位flag是否已经设置.
     *
     * @param flags 待检查的flags值.
     * @param flag 待检查的标志位.
     * @return 是否已经设置.
     */
    public static boolean hasFlag(final int flags, final int flag) {
        // True if any bit of flag is set: flags 0b0110 with flag 0b0100 gives true, and for a
        // multi-bit flag one matching bit is enough.
        return (flags & flag) != 0;
    }
    
    public static int getDeviceOrientation(@NonNull final Activity activity) {
        final int currentRotation;
        final Display display;
        
        display = activity.getWindowManager().getDefaultDisplay();

        currentRotation = display.getRotation();
        final int activityOrientation = activity.getResources().getConfiguration().orientation;

        // 默认为反向竖屏.
        int deviceOrientation = 9;
        // Portrait: rotation 90 or 180 gives 9, while rotation 0 or any other value gives 1; an
        // upright phone reporting ROTATION_0 returns 1.
        if (Configuration.ORIENTATION_PORTRAIT == activityOrientation) {
            switch (currentRotation) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_180:
                deviceOrientation = 9;
                break;
            case Surface.ROTATION_0:
            default:
                deviceOrientation = 1;
            }
        } else if (Configuration.ORIENTATION_LANDSCAPE == activityOrientation) {
            switch (currentRotation) {
            case Surface.ROTATION_180:
            case Surface.ROTATION_270:
                deviceOrientation = 8;
                break;
            case Surface.ROTATION_0:
            case Surface.ROTATION_90:
            default:
                deviceOrientation = 0;
            }

        }

        return deviceOrientation;

    }
    
}
