/*
 * Holds the current item (title, play URL and seek) and the next item (title, play URL, start and
 * end dates), all parsed from one flat JSON object. The type is Serializable.
 */
package com.dalrorix.tvhd.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class LunboBean implements Serializable {

    public String curTitle;
    public String curPlayUrl;
    public int seek;

    public String nextTitle;
    public String nextPlayUrl;
    public String nextStartDate;
    public String nextEndDate;

    /**
     * seek is read with optInt, so a missing key gives 0, and Android's org.json turns a numeric
     * string such as "30" into 30. The two date fields are copied as raw strings, with no parsing
     * or format check, so "" means the key was absent and null means the input was empty or not
     * valid JSON.
     */
    public static LunboBean fromJSONData(String data) {
        LunboBean lunboBean = new LunboBean();
        if (TextUtils.isEmpty(data)) {
            return lunboBean;
        }

        try {

            JSONObject jsonObject = new JSONObject(data);
            lunboBean.curTitle = jsonObject.optString("curTitle");
            lunboBean.curPlayUrl = jsonObject.optString("curPlayUrl");
            lunboBean.seek = jsonObject.optInt("seek");

            lunboBean.nextTitle = jsonObject.optString("nextTitle");
            lunboBean.nextPlayUrl = jsonObject.optString("nextPlayUrl");
            lunboBean.nextStartDate = jsonObject.optString("nextStartDate");
            lunboBean.nextEndDate = jsonObject.optString("nextEndDate");

        } catch (Exception ignored) {
        }
        return lunboBean;
    }
}
