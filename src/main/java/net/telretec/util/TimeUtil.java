/*
 * Gives the current Unix time in seconds, writes a millisecond span as minutes and seconds, and
 * writes a seconds timestamp as a date in the default locale.
 */
package net.telretec.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeUtil {
    public static int getTimeStamp() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static long getTimeStampLong() {
        return (System.currentTimeMillis() / 1000);
    }

    public static String ms2Min(long milli) {
        long minute = milli/60000;
        // The leftover milliseconds round to whole seconds: 125500 gives minute 2 and second 6, so
        // "02:06".
        long second = Math.round(milli%60000/1000.0F);
        String temp = "";
        if(minute<10){
            temp += "0";
        }
        temp += minute+":";
        if(second<10){
            temp += "0";
        }
        temp += second;
        return temp;
    }
    public static String stringToDate(String str) {
        // str holds seconds since the epoch, and non-numeric text throws NumberFormatException.
        Long timeLong = Long.parseLong(str);
        Date date = new Date(TimeUnit.SECONDS.toMillis(timeLong));
        String sd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
        Log.e("TimeUtil",sd);
        return sd;
    }
}
