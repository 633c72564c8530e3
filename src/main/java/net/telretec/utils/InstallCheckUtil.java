/*
 * Decides whether the app described by a Link can be installed here, returning an empty string
 * when it can and a concatenation of reason messages when it cannot. checkCouldInstall joins the
 * CPU, lucky patcher, root and minimum OS checks in that order, each of which returns an empty
 * string on a pass. Package checks query the PackageManager, the root check runs su, and the
 * messages come from string resources through AppApplication's context.
 */
package net.telretec.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.i.api.model.Link;

import java.io.DataOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.telretec.AppApplication;
import net.telretec.R;

public class InstallCheckUtil {


    /**
     * A null link yields "NO Link"; checkNeedGooglePlay is not part of this chain.
     */
    public static String checkCouldInstall(Link link) {
        String result = "";
        if (link == null) {
            result = "NO Link";
        } else {
            // link.cpu must be non-null, since checkCpu calls equals on it.
            result = new StringBuilder().append(checkCpu(link.cpu))
                    .append(checkNeedLuckyPatcher(link.lucky_patcher))
                    .append(checkNeedRoot(link.need_root))
                    .append(checkMiniOS(link.miniOS))
                    .toString();
        }
        return result;
    }


    /**
     * 检查OS版本是否支持
     */
    public static String checkMiniOS(String miniOS) {
        String result = "";
        if (TextUtils.isEmpty(miniOS)) {
            return result;
        }
        String sdkVersion = android.os.Build.VERSION.RELEASE;
        // Both versions are compared by major number and then by minor number. For example,
        // "4.4.2" gives 4 and 4, and "5.0" gives 5 and 0, so 5.0 is not below 4.4 and the check
        // passes.
        int[] min = parseVersion(miniOS);
        int[] sdk = parseVersion(sdkVersion);
        // parseInt throws if either major number has no digits left after stripping.
        if (sdk[0] < min[0] || (sdk[0] == min[0] && sdk[1] < min[1])) {
            result = AppApplication.getContext().getString(R.string.not_support_os_version);//系统版本不支持
        }
        return result;
    }


    private static int[] parseVersion(String version) {
        // Only major and minor are kept, so "4.4.2" and "4.4.0" both become [4, 4]; a part such as
        // "4W" reduces to 4.
        String[] parts = version.split("\\.");
        String major = getNumberOnly(parts.length > 0 ? parts[0] : "");
        // A missing minor part becomes 0, so "9" parses to [9, 0].
        String minor = parts.length > 1 ? getNumberOnly(parts[1]) : "";
        return new int[]{Integer.parseInt(major), minor.isEmpty() ? 0 : Integer.parseInt(minor)};
    }

    private static String getNumberOnly(String str) {
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * 检查是否需要root
     */
    public static String checkNeedRoot(String need_root) {
        String result = "";
        // Only the exact string "0" skips the check; null, "1" or any other value runs the su
        // probe.
        if ("0".equals(need_root)) {
            return result;
        }
        if (!getRootAhth()) {
            result = AppApplication.getContext().getString(R.string.need_root);
        }
        return result;
    }

    /**
     * 检查是否需要lucky patcher
     */
    public static String checkNeedLuckyPatcher(String lucky_patcher) {
        String result = "";
        if ("0".equals(lucky_patcher)) {
            return result;
        }
        // Presence is judged by whether getPackageInfo succeeds for that package name.
        if (!isPkgInstalled("com.android.vending.billing.InAppBillingService.LACK")) {
            result = AppApplication.getContext().getString(R.string.need_lucky_patcher);
        } else {
            result = "";
        }
        return result;
    }

    /**
     * 检查是否需要playStore mod
     */
    public static String checkNeedGooglePlay(String playStore_mod) {
        String result = "";
        if ("0".equals(playStore_mod)) {
            return result;
        }
        if (!isPkgInstalled("com.dv.marketmod.installer")) {
            result = AppApplication.getContext().getString(R.string.need_playStore_mod);
        }
        return result;
    }

    private static String checkCpu(String cpu) {
        // Passes for "all" or when the list contains the device string. Example: an arm64-v8a
        // device gives "arm", so "arm,x86" passes; on x86 the search string is "x86 " with a
        // trailing space; on other ABIs it is empty, which every string contains.
        return cpu.equals("all") ? "" : cpu.contains(getCpuString()) ? "" : "CPU need:" + cpu + " ";//不能安装 cpu不匹配
    }


    public static String getCpuString() {
        String cpu = "";
        // Exact match only, so "x86_64" falls through and, lacking "arm", yields an empty string.
        if (Build.CPU_ABI.equalsIgnoreCase("x86")) {
            cpu = "x86 ";
        } else if (Build.CPU_ABI.contains("arm")) {
            cpu = "arm";
        }
        return cpu;
    }

    public static String getGpuString() {
        return "";
    }

    private static boolean isPkgInstalled(String pkgName) {
        PackageInfo pi = null;
        try {
            PackageManager pm = AppApplication.getContext().getPackageManager();
            pi = pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi != null;
    }


    // 判断手机是否拥有Root权限。
    public static boolean getRootAhth() {
        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("exit\n");
            os.flush();
            int exitValue = process.waitFor();
            if (exitValue == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.d("*** DEBUG ***", "Unexpected error - Here is what I know: "
                    + e.getMessage());
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
