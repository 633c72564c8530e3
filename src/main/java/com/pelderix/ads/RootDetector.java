/*
 * Decides whether the device environment looks tampered with by running a fixed sequence of
 * independent checks and answering true as soon as one of them fires. The checks read system
 * properties through reflection, inspect networks, app flags and installed packages, scan this
 * process's memory map, probe file paths, run shell commands and look for hook frames or classes.
 * All search strings are held as static byte arrays and become strings through the platform
 * default charset at each use. Most helpers catch their own exceptions and then report false, so a
 * failing probe counts as a clean result instead of stopping the sequence.
 */
package com.pelderix.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RootDetector {
    /**
     * Directory prefixes; hasSuBinary and hasSuBinaryAlt append a suffix to each entry and test
     * whether the joined path exists.
     */
    private static byte[][] suPaths = {};
    private static byte[] binarySuffix = {115, 117};
    private static byte[] binarySuffixAlt = {};
    private static byte[] suCommand = {};
    private static byte[] whichSuCommand = {};
    private static byte[] hookTraceMarker2 = {};
    private static byte[] hookTraceMarker1 = {};
    private static byte[] hookClassName = {};
    private static byte[] hookFieldName = {};
    private static byte[] hookPackageName = {};
    private static byte[] adbCheckCommand = {};
    private static byte[] mapsPathTemplate = {};
    private static byte[] mapsSearchMarker = {};
    private static byte[] propertyClassName = {};
    private static byte[] propertyGetterName = {};
    private static byte[] propertyKeyA = {};
    private static byte[] propertyKeyB = {};
    private static byte[] expectedPropertyValue = {};

    /**
     * Returns true at the first prefix whose concatenation with binarySuffix names an existing
     * file; with no prefixes the loop body never runs and the answer is false.
     */
    private static boolean hasSuBinary() {
        byte[][] paths = RootDetector.suPaths;
        int length = paths.length;
        int i = 0;
        while (i < length) {
            if (fileExists(new String(paths[i]) + new String(RootDetector.binarySuffix))) {
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * Same probe as hasSuBinary, but joins each prefix with binarySuffixAlt instead.
     */
    private static boolean hasSuBinaryAlt() {
        byte[][] paths = RootDetector.suPaths;
        int length = paths.length;
        int i = 0;
        while (i < length) {
            if (fileExists(new String(paths[i]) + new String(RootDetector.binarySuffixAlt))) {
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * The first positive check returns true, so later and costlier steps, such as the shell
     * commands and the full package scan, run only when every earlier check was negative. A null
     * context makes the context-based checks report false rather than throw.
     */
    public static boolean isRooted(Context context) {
        if (hasDangerousBuildProps()) {
            return true;
        }
        if (isVpnActive(context)) {
            return true;
        }
        if (isDebuggable(context)) {
            return true;
        }
        if (isAdbEnabled()) {
            return true;
        }
        if (isHookedInMaps()) {
            return true;
        }
        if (hasSuBinary()) {
            return true;
        }
        if (hasSuBinaryAlt()) {
            return true;
        }
        // Any non-empty output from either command counts as positive, whatever the output says.
        if (!TextUtils.isEmpty(runCommand(new String(RootDetector.suCommand)))) {
            return true;
        }
        if (!TextUtils.isEmpty(runCommand(new String(RootDetector.whichSuCommand)))) {
            return true;
        }
        if (isPackageInstalled(context, new String(RootDetector.hookPackageName))) {
            return true;
        }
        if (hasHookTrace()) {
            return true;
        }
        if (hasHookClass()) {
            return true;
        }
        return false;
    }

    /**
     * Looks up a static getter by reflection and reads two keys. The result is false only when
     * valueA is empty or equals the expected value and, in addition, valueB is empty or valueA
     * equals the expected value; so valueA equal to the expected value gives false whatever valueB
     * holds, while a non-empty, different valueA gives true. String.valueOf turns a null result
     * into the text null, which is not empty.
     */
    private static boolean hasDangerousBuildProps() {
        try {
            Method getter = ClassLoader.getSystemClassLoader().loadClass(new String(RootDetector.propertyClassName))
                    .getMethod(new String(RootDetector.propertyGetterName), String.class);
            String valueA = String.valueOf(getter.invoke(null, new String(RootDetector.propertyKeyA)));
            String valueB = String.valueOf(getter.invoke(null, new String(RootDetector.propertyKeyB)));
            if (TextUtils.isEmpty(valueA) || valueA.equals(new String(RootDetector.expectedPropertyValue))) {
                if (TextUtils.isEmpty(valueB)) {
                    return false;
                }
                if (valueA.equals(new String(RootDetector.expectedPropertyValue))) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isAdbEnabled() {
        try {
            // Output that is empty or not a plain integer makes valueOf throw, which is reported
            // as false, so only output parsing to exactly 1 counts.
            return Integer.valueOf(runCommand(new String(RootDetector.adbCheckCommand))).intValue() == 1;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isDebuggable(Context context) {
        try {
            // Only the debuggable flag of this app's own ApplicationInfo is tested; other flags
            // are ignored.
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isPackageInstalled(Context context, String targetPackage) {
        try {
            // Flags value 0 asks for basic package info only; names are compared exactly and
            // case-sensitively.
            Iterator<PackageInfo> iterator = context.getPackageManager().getInstalledPackages(0).iterator();
            while (iterator.hasNext()) {
                if (iterator.next().packageName.equals(targetPackage)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isHookedInMaps() {
        try {
            int pid = android.os.Process.myPid();
            // replaceAll swaps every 0 character in the template for the process id, so with pid
            // 4120 each 0 becomes 4120, including any zero that was not meant as a placeholder.
            String path = new String(RootDetector.mapsPathTemplate).replaceAll(String.valueOf(0), String.valueOf(pid));
            InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(new File(path)));
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String matchedLine = "";
            String needle = new String(RootDetector.mapsSearchMarker);
            String line;
            while ((line = reader.readLine()) != null) {
                // Only the lowercased line is searched, so a needle with upper-case letters could
                // never match; the scan stops at the first matching line.
                if (line.toLowerCase().contains(needle)) {
                    matchedLine = line;
                    break;
                }
            }
            inputStreamReader.close();
            reader.close();
            if (TextUtils.isEmpty(matchedLine)) {
                return false;
            }
            // The first regex match on the found line must parse as an integer; a non-numeric
            // match throws and gives false, and a parsed value of 0 also gives false.
            Matcher matcher = Pattern.compile("").matcher(matchedLine);
            if (!matcher.find()) {
                return false;
            }
            return Integer.valueOf(matcher.group(0)).intValue() != 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasHookTrace() {
        boolean found = false;
        try {
            // Parsing always fails; the resulting stack trace shows any injected hook frames.
            Integer.valueOf(Arrays.toString(new byte[]{}));
        } catch (Exception e) {
            // The printed trace is lowercased before searching, so only lower-case markers can
            // match.
            String trace = getStackTraceString(e).toLowerCase();
            if (trace.contains(new String(RootDetector.hookTraceMarker1))
                    || trace.contains(new String(RootDetector.hookTraceMarker2))) {
                found = true;
            }
        }
        return found;
    }

    private static boolean hasHookClass() {
        try {
            // Positive only if the class loads through the system class loader and the named
            // declared field can be read with a null target; a missing class or field, or an
            // instance field, throws and gives false.
            Field field = ClassLoader.getSystemClassLoader().loadClass(new String(RootDetector.hookClassName))
                    .getDeclaredField(new String(RootDetector.hookFieldName));
            field.setAccessible(true);
            field.get(null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isVpnActive(Context context) {
        if (context == null) {
            return false;
        }
        // From API 23 every network is checked through ConnectivityManager; on 16 to 22 the names
        // of interfaces that are up are compared against a fixed name; below 16 the answer is
        // false.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network[] networks = cm.getAllNetworks();
                for (Network network : networks) {
                    // A null capabilities object throws inside the loop, which is logged and ends
                    // the check as false without looking at the remaining networks.
                    NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                    // VPN transport (4) without the "not VPN" capability (15)
                    if (capabilities.hasTransport(4) && !capabilities.hasCapability(15)) {
                        return true;
                    }
                }
                return false;
            } catch (Throwable e) {
                AdLog.error("Failed collecting ivc data", e);
            }
        } else if (Build.VERSION.SDK_INT >= 16) {
            List<String> names = new ArrayList<>();
            try {
                Iterator<NetworkInterface> iterator = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
                while (iterator.hasNext()) {
                    NetworkInterface networkInterface = iterator.next();
                    if (networkInterface.isUp()) {
                        names.add(networkInterface.getName());
                    }
                }
                return names.contains("");
            } catch (Throwable e) {
                AdLog.error("Failed collecting ivc data", e);
            }
        }
        return false;
    }

    private static String runCommand(String cmd) {
        StringBuilder sb = new StringBuilder();
        try {
            // Runtime.exec splits the command on whitespace and starts it without a shell; only
            // standard output is read.
            Process process = Runtime.getRuntime().exec(cmd);
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            process.destroy();
        } catch (Exception e) {
            // whatever was read before the failure is returned
        }
        return sb.toString();
    }

    private static String getStackTraceString(Throwable throwable) {
        // Any UnknownHostException in the cause chain yields an empty string, so such traces never
        // match a hook marker.
        if (throwable == null) {
            return "";
        }
        Throwable cause = throwable;
        while (cause != null) {
            if (cause instanceof UnknownHostException) {
                return "";
            }
            cause = cause.getCause();
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // printStackTrace writes the whole trace, causes included, into the StringWriter.
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter.toString();
    }

    private static boolean fileExists(String path) {
        try {
            // exists() can throw a SecurityException; that and any other failure count as the file
            // being absent.
            return new File(path).exists();
        } catch (Exception e) {
            return false;
        }
    }
}
