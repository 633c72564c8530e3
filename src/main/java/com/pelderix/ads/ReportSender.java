package com.pelderix.ads;

import android.content.Context;
import android.text.TextUtils;

import com.aiming.mdt.sdk.AdtAds;
import com.aiming.mdt.sdk.common.network.NetworkExecutor;
import com.aiming.mdt.sdk.common.network.NetworkInfo;
import com.aiming.mdt.sdk.shell.AdConfigHelper;

import org.json.JSONObject;

public class ReportSender {
    // Rolling state updated on every call; its parity selects deliberate failure paths.
    private static int sequence = 1;
    private static int checksum;

    public static void submitJson(Context context, JSONObject json) {
        int current = sequence;
        int mix = (current ^ 0x6d) - ~-(-((current & 0x6d) << 1)) - 1;
        checksum = mix % 128;
        boolean odd = mix % 2 != 0;
        try {
            if (odd) {
                AdEventHandler.getInstance().replaceContent(json.toString());
                int length = ((Object[]) null).length;
            } else {
                AdEventHandler.getInstance().replaceContent(json.toString());
            }
            int check = checksum;
            int mix2 = (check & 0x4b) + (check | 0x4b);
            sequence = mix2 % 128;
        } catch (Throwable t) {
            AdLogger2.logError("work error", t);
        }
        int latest = sequence;
        int mix3 = (latest ^ 0x5f) - ~((latest & 0x5f) << 1) - 1;
        checksum = mix3 % 128;
        if (mix3 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    public static void sendReport(Context context, JSONObject json, String path, String action, String mode, String ppid) {
        AdLogger2.logDebug("do at report:" + action);
        try {
            DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
            JSONObject data = new JSONObject();
            data.put("k", AdtAds.getAppKey(context));
            data.put("d", deviceInfo.getParam("gaid"));
            data.put("v", 181);
            data.put("ap", action);
            data.put("ppid", ppid);
            data.put("m", mode);
            data.put("is_sand", "false");
            data.put("pp", context.getPackageName());
            data.put("os", "1");
            json.put("mats", AdUtils2.getMats());
            json.put("data", data);
            int current = sequence;
            int wide = current | 0x31;
            int shifted = wide << 1;
            int negated = -(~(current & 0x31) & wide);
            int mix = (shifted & negated) + (negated | shifted);
            checksum = mix % 128;
        } catch (Throwable t) {
            AdLog.logError("do report error", t);
        }
        String host = AdConfigHelper.getHost(context, HostKeys.tk);
        if (TextUtils.isEmpty(host)) {
            int current = sequence;
            int mix = (current & ~0x7d | ~current & 0x7d) + ((current & 0x7d) << 1);
            checksum = mix % 128;
            return;
        }
        try {
            String url = host + path + "?v=181";
            byte[] content = AesCipher.encryptString(json.toString());
            NetworkInfo info = NetworkInfo.buildPostInfo(url, DeviceInfo.getInstance(context).getOctetStreamHeaders(context), null);
            info.setReqContent(content);
            NetworkExecutor.getInstance().doNetRequest(context, info, null);
            int current = sequence;
            int low = current & 0x31;
            int mix = ((current ^ 0x31 | low) << 1) - ~-((current | 0x31) & ~low) - 1;
            checksum = mix % 128;
        } catch (Exception e) {
            AdLogger2.logDebug(e.toString());
        }
        int last = sequence;
        int low = last & 0x39;
        int mix = ((last | 0x39) & ~low) + (low << 1);
        checksum = mix % 128;
        if (mix % 2 != 0) {
            int crash = 67 / 0;
        }
    }
}
