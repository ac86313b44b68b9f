/*
 * Parses a login reply into code, msg and token.
 */
package com.dalrorix.tvhd.bean;

import android.text.TextUtils;

import org.json.JSONObject;

public class LoginBean {

    public int code;

    public String msg;

    public String token;

    /**
     * Null or empty input skips parsing and leaves token null, while a parsed object without a
     * "token" key sets it to "". An absent token may therefore show up as either value.
     */
    public static LoginBean fromJSONData(String data) {

        LoginBean loginBean = new LoginBean();
        if (TextUtils.isEmpty(data)) {
            return loginBean;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            loginBean.code = jsonObject.optInt("code");
            loginBean.msg = jsonObject.optString("msg");
            loginBean.token = jsonObject.optString("token");
        } catch (Exception ignored) {
        }
        return loginBean;
    }
}
