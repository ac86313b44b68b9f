/*
 * Sends GET requests through xUtils HttpUtils and answers through the given callback.
 */
package com.dalrorix.tvhd.net;

import android.content.Context;

import com.dalrorix.tvhd.utils.SharedPreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpsRequest {

    /**
     * GET 请求；没有协议头的地址拼在 fastHead 之后
     */
    public static void getRequest(Context context, String url, RequestCallBack<String> callBack) {
        // A url without "://" is treated as relative. With fastHead H, "a.php" becomes H followed
        // by "a.php". A null url is passed on unchanged.
        if (url != null && !url.contains("://")) {
            url = SharedPreferencesUtils.getParam(context, "fastHead", "") + url;
        }
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url, callBack);
    }
}
