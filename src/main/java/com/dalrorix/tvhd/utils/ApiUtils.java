package com.dalrorix.tvhd.utils;

import android.content.Context;
import android.net.Uri;

import com.dalrorix.tvhd.activity.StartActivity;

public class ApiUtils {

    /**
     * Adds the client's own parameters: app version, mac, network type and the stored user token.
     */
    public static String addStartParams(Context context, String url) {
        String token = (String) SharedPreferencesUtils.getParam(context, "userToken", "");
        return url + (url.contains("?") ? "&" : "?")
                + "version=" + Uri.encode(StartActivity.appString)
                + "&mac=" + Uri.encode(StartActivity.mac)
                + "&nettype=" + Uri.encode(StartActivity.nettype)
                + "&token=" + Uri.encode(token);
    }
}
