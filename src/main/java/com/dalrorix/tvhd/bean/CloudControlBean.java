/*
 * Parses a JSON reply into code, msg, taskId, name, type and url. Unlike several sibling beans, it
 * does not implement Serializable.
 */
package com.dalrorix.tvhd.bean;

import android.text.TextUtils;

import org.json.JSONObject;

public class CloudControlBean {

    public int code;
    public String msg;
    public String taskId;
    public String name;
    public String type;
    public String url;

    public static CloudControlBean fromJSONData(String data) {
        CloudControlBean bean = new CloudControlBean();
        if (TextUtils.isEmpty(data)) {
            return bean;
        }

        try {
            // The opt getters never throw, so the only exception the catch swallows comes from
            // this constructor. Fields are therefore either all assigned or all left at null and
            // 0.
            JSONObject jsonObject = new JSONObject(data);
            bean.code = jsonObject.optInt("code");
            bean.msg = jsonObject.optString("msg");
            bean.taskId = jsonObject.optString("taskId");
            bean.name = jsonObject.optString("name");
            bean.type = jsonObject.optString("type");
            bean.url = jsonObject.optString("url");
        } catch (Exception ignored) {}
        return bean;
    }
}
