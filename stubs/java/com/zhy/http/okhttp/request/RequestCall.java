// Stand-in for okhttputils' RequestCall (com.zhy.http.okhttp.request), written for this project.
package com.zhy.http.okhttp.request;

import android.os.Handler;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final String url;

    public RequestCall(String url) {
        this.url = url;
    }

    public void execute(final FileCallBack callback) {
        final Handler delivery = OkHttpUtils.getInstance().getDelivery();
        final Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (final IllegalArgumentException e) {
            delivery.post(() -> callback.onError(null, e));
            return;
        }
        final Call call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
        // okhttputils also calls the callback's onAfter once a result or error is delivered, which
        // this stub never does.
        delivery.post(() -> {
            callback.onBefore(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    delivery.post(() -> callback.onError(call, e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("request failed , reponse's code is : " + response.code());
                        }
                        callback.saveFile(response, delivery);
                        delivery.post(() -> callback.onResponse(callback.getFile()));
                    } catch (Exception e) {
                        delivery.post(() -> callback.onError(call, e));
                    } finally {
                        response.close();
                    }
                }
            });
        });
    }
}
