/*
 * Top-level startup reply. fromJSONData first reads servTime, then hands each of five nested
 * objects to its own bean's parser as a re-serialized string, and then reads the flat string
 * fields. Every nested bean type implements Serializable, which serializing a StartBean needs.
 */
package com.dalrorix.tvhd.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class StartBean implements Serializable {

    public long servTime;
    public UpdateBean updateBean;
    public SourceZipBean sourceBean;
    public AdBean adBean;
    public StartAdBean startAdBean;
    public UserConfigBean userConfigBean;

    public String banChannels;
    public String govMsg;
    public String apk;
    public String adImg;

    public String lastEname;

    public String desc;

    /**
     * The constructor is private, so this method is the only way to get an instance; empty input
     * returns one with all fields null or 0.
     */
    public static StartBean fromJSONData(String data) {

        StartBean startBean = new StartBean();
        if (TextUtils.isEmpty(data)) {
            return startBean;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            startBean.servTime = jsonObject.optLong("servTime");
            // getJSONObject throws when a key is missing or is not an object, and the catch skips
            // the rest of the block. For example, without "adData", servTime, updateBean and
            // sourceBean are set, but adBean, startAdBean, userConfigBean and every string field
            // stay null. Reordering these lines changes which fields survive.
            startBean.updateBean = UpdateBean.fromJSONData(jsonObject.getJSONObject("updateData").toString());
            startBean.sourceBean = SourceZipBean.fromJSONData(jsonObject.getJSONObject("sourceData").toString());
            startBean.adBean = AdBean.fromJSONData(jsonObject.getJSONObject("adData").toString());
            startBean.startAdBean = StartAdBean.fromJSONData(jsonObject.getJSONObject("startAd").toString());
            startBean.userConfigBean = UserConfigBean.fromJSONData(jsonObject.getJSONObject("userConfigData").toString());

            startBean.banChannels = jsonObject.optString("banChannels");
            startBean.govMsg = jsonObject.optString("govMsg");
            startBean.apk = jsonObject.optString("apk");
            startBean.adImg = jsonObject.optString("adImg");

            startBean.lastEname = jsonObject.optString("lastEname");

            startBean.desc = jsonObject.optString("desc");

        } catch (Exception ignored) {
        }
        return startBean;
    }

    private StartBean() {
    }


}
