/*
 * Minimal reply parser that reads only code and msg.
 */
package com.dalrorix.tvhd.bean;

import android.text.TextUtils;

import org.json.JSONObject;

public class RespBean {

    public int code;

    public String msg;

    /**
     * Empty, null or non-JSON input gives code 0 and msg null. A parsed object without "code" also
     * gives 0, so a 0 alone does not show whether the body was valid.
     */
    public static RespBean fromJSONData(String data) {
        RespBean respBean = new RespBean();
        if (TextUtils.isEmpty(data)) {
            return respBean;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            respBean.code = jsonObject.optInt("code");
            respBean.msg = jsonObject.optString("msg");
        } catch (Exception ignored) {}
        return respBean;
    }
}
