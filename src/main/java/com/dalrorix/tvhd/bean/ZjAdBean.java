/*
 * Parses one ad item with title, img and link strings. ZjAdListBean builds one per array element
 * by re-serializing each element object, and the type is Serializable.
 */
package com.dalrorix.tvhd.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ZjAdBean implements Serializable {

    public String title;
    public String img;
    public String link;

    /**
     * Keys missing from an element give "" rather than null; only empty input leaves the strings
     * null.
     */
    public static ZjAdBean fromJSONData(String data) {
        ZjAdBean zjAdBean = new ZjAdBean();
        if (TextUtils.isEmpty(data)) {
            return zjAdBean;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            zjAdBean.title = jsonObject.optString("title");
            zjAdBean.img = jsonObject.optString("img");
            zjAdBean.link = jsonObject.optString("link");
        } catch (Exception ignored) {}
        return zjAdBean;
    }

}
