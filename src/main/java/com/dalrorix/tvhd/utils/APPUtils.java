package com.dalrorix.tvhd.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class APPUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e);
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Seconds since the epoch as hours and minutes, HH:mm.
     */
    public static String Timetohhii(String time) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(Long.parseLong(time) * 1000));
    }

    /**
     * The key codes of the digit keys, 7 (KEYCODE_0) to 16 (KEYCODE_9), as the digit.
     */
    public static String KeyCodetoNum(String keyCode) {
        return (Integer.parseInt(keyCode) - 7) + "";
    }
}
