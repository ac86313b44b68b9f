/*
 * Parses a reply with code, msg and a "data" array of ad objects into a list of ZjAdBean, and the
 * type is Serializable.
 */
package com.dalrorix.tvhd.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZjAdListBean implements Serializable {

    public int code;

    public String msg;

    /**
     * Stays null when the input is empty, is not valid JSON, or lacks a "data" array, so it must
     * be null-checked before iterating.
     */
    public List<ZjAdBean> zjAdBeanList = null;

    public static ZjAdListBean fromJSONData(String data) {
        ZjAdListBean zjAdListBean = new ZjAdListBean();
        if (TextUtils.isEmpty(data)) {
            return zjAdListBean;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            zjAdListBean.code = jsonObject.optInt("code");
            zjAdListBean.msg = jsonObject.optString("msg");

            // This throws on a missing or non-array "data", after code and msg are already set. An
            // element that is not an object throws inside the loop and keeps only the earlier
            // items: for example, [{...},5,{...}] gives a one-item list.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            zjAdListBean.zjAdBeanList = new ArrayList<>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                zjAdListBean.zjAdBeanList.add(ZjAdBean.fromJSONData(jsonArray.getJSONObject(i).toString()));
            }

        } catch (Exception ignored) {
        }
        return zjAdListBean;
    }
}
