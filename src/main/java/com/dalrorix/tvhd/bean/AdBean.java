/*
 * Holds ad settings parsed by fromJSONData: a version number, URL, title, description and image
 * strings, and the zjAd and kkAd flags. StartBean builds one from its "adData" object, and the
 * type is Serializable so it can travel inside a serialized StartBean.
 */
package com.dalrorix.tvhd.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class AdBean implements Serializable {

    public int adVersion;

    public String adUrl;

    public String adTitle;

    public String adDesc;

    public String adImg;

    public boolean zjAd;

    public boolean kkAd;

    /**
     * Null, empty or non-JSON input returns a bean with null strings, adVersion 0 and both flags
     * false. Once the text parses, a missing key gives "", 0 or false, so no string field is null
     * in that case.
     */
    public static AdBean fromJSONData(String data) {
        AdBean adBean = new AdBean();
        if (TextUtils.isEmpty(data)) {
            return adBean;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);

            adBean.adVersion = jsonObject.optInt("adVersion");
            adBean.adUrl = jsonObject.optString("adUrl");
            adBean.adTitle = jsonObject.optString("adTitle");
            adBean.adDesc = jsonObject.optString("adDesc");
            adBean.adImg = jsonObject.optString("adImg");
            adBean.zjAd = jsonObject.optBoolean("zjAd");
            adBean.kkAd = jsonObject.optBoolean("kkAd");
        } catch (Exception ignored) {
        }
        return adBean;
    }
}
