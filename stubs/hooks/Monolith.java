package hooks;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for hooks.Monolith, which no registry serves here: the calls it wraps, made directly.
 */
public final class Monolith {
    private Monolith() {
    }

    public static void throwablePrintStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }

    public static PackageInfo getPackageInfo(PackageManager packageManager, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, flags);
    }
}
