/*
 * Parses user settings: login URLs and text, a token, a cloud-control switch and interval, and the
 * zdy options. StartBean builds one from "userConfigData", and the type is Serializable.
 */
package com.dalrorix.tvhd.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class UserConfigBean implements Serializable {

    /**
     * 登录地址
     */
    public String loginUrl;

    /**
     * 登录说明
     */
    public String loginDesc;

    public String loginRefreshUrl;

    /**
     * Parsed last, but key order in the JSON does not matter, because each key is looked up by
     * name.
     */
    public String token;

    /**
     * 是否有云控
     */
    public boolean cloudControl;

    /**
     * Read with optInt, so an absent key gives 0; this code fixes no unit for it.
     */
    public int cloudControlTime;

    /**
     * 能否自定义
     */
    public boolean zdy;

    /**
     * zdyType and zdyOnlineUrl are read whatever zdy holds, so they can carry values while zdy is
     * false.
     */
    public String zdyType;

    public String zdyOnlineUrl;

    /**
     * Empty input leaves every string null, cloudControlTime 0 and both flags false. A parsed
     * object with missing keys yields "" for the strings instead.
     */
    public static UserConfigBean fromJSONData(String data) {
        UserConfigBean userConfigBean = new UserConfigBean();
        if (TextUtils.isEmpty(data)) {
            return userConfigBean;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            userConfigBean.loginUrl = jsonObject.optString("loginUrl");
            userConfigBean.loginDesc = jsonObject.optString("loginDesc");
            userConfigBean.loginRefreshUrl = jsonObject.optString("loginRefreshUrl");
            userConfigBean.cloudControl = jsonObject.optBoolean("cloudControl");
            userConfigBean.cloudControlTime = jsonObject.optInt("cloudControlTime");

            userConfigBean.zdy = jsonObject.optBoolean("zdy");
            userConfigBean.zdyType = jsonObject.optString("zdyType");
            userConfigBean.zdyOnlineUrl = jsonObject.optString("zdyOnlineUrl");

            userConfigBean.token = jsonObject.optString("token");
        } catch (Exception ignored) {
        }
        return userConfigBean;
    }
}
