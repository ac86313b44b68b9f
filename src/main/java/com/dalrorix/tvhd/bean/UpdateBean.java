/*
 * Parses app update info (apkVersion, apkUrl, a title, a description and the forceUpdate flag).
 * StartBean builds one from "updateData", and the type is Serializable.
 */
package com.dalrorix.tvhd.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class UpdateBean implements Serializable {

    public int apkVersion;

    public String apkUrl;

    public String updateTitle;

    public String updateDesc;

    public boolean forceUpdate;

    /**
     * For example, {"apkVersion":12} gives apkVersion 12, apkUrl "" and forceUpdate false.
     * Android's optBoolean also accepts the string "true", and empty input leaves every string
     * null.
     */
    public static UpdateBean fromJSONData(String data) {
        UpdateBean updateBean = new UpdateBean();
        if (TextUtils.isEmpty(data)) {
            return updateBean;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            updateBean.apkVersion = jsonObject.optInt("apkVersion");
            updateBean.apkUrl = jsonObject.optString("apkUrl");
            updateBean.updateTitle = jsonObject.optString("updateTitle");
            updateBean.updateDesc = jsonObject.optString("updateDesc");

            updateBean.forceUpdate = jsonObject.optBoolean("forceUpdate");
        } catch (Exception ignored) {
        }
        return updateBean;
    }
}
