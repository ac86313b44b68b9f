/*
 * Parses splash-ad settings from the object that StartBean reads under the "startAd" key. The type
 * is Serializable.
 */
package com.dalrorix.tvhd.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class StartAdBean implements Serializable {

    /**
     * 开屏广告图片
     */
    public String img;

    /**
     * 开屏广告展示时间
     */
    public int time;

    /**
     * Read from the "skipTime" key; nothing here ties it to time, so it may be larger than time.
     */
    public int skipTime;

    /**
     * 开屏广告链接地址
     */
    public String link;

    /**
     * 开屏广告开关
     */
    public boolean startAd;

    /**
     * Keys missing inside the object default quietly: for example, {"img":"a"} yields img "a",
     * time 0, skipTime 0, link "" and startAd false. Empty input leaves img and link null.
     */
    public static StartAdBean fromJSONData(String data) {
        StartAdBean startAdBean = new StartAdBean();
        if (TextUtils.isEmpty(data)) {
            return startAdBean;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            startAdBean.img = jsonObject.optString("img");
            startAdBean.time = jsonObject.optInt("time");
            startAdBean.skipTime = jsonObject.optInt("skipTime");
            startAdBean.link = jsonObject.optString("link");
            startAdBean.startAd = jsonObject.optBoolean("startAd");
        } catch (Exception ignored) {
        }
        return startAdBean;
    }
}
