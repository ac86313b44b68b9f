/*
 * Parses the sourceVersion and jsVersion integers and the jsUrl, commonUrl, provIsp and isp
 * strings. StartBean builds one from its "sourceData" object, and the type is Serializable.
 */
package com.dalrorix.tvhd.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class SourceZipBean implements Serializable {

    public int sourceVersion;

    public int jsVersion;
    public String jsUrl;

    public String commonUrl;

    public String provIsp;

    public String isp;

    /**
     * A missing version key becomes 0: for example, {"jsUrl":"u"} gives jsVersion 0, sourceVersion
     * 0, jsUrl "u" and isp "". Empty input leaves jsUrl and the other strings null instead.
     */
    public static SourceZipBean fromJSONData(String data) {
        SourceZipBean sourceZipBean = new SourceZipBean();
        if (TextUtils.isEmpty(data)) {
            return sourceZipBean;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            sourceZipBean.sourceVersion = jsonObject.optInt("sourceVersion");
            sourceZipBean.jsVersion = jsonObject.optInt("jsVersion");
            sourceZipBean.jsUrl = jsonObject.optString("jsUrl");
            sourceZipBean.commonUrl = jsonObject.optString("commonUrl");

            sourceZipBean.provIsp = jsonObject.optString("provIsp");
            sourceZipBean.isp = jsonObject.optString("isp");
        } catch (Exception ignored) {
        }
        return sourceZipBean;
    }
}
