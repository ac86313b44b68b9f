/*
 * Performs one blocking HTTP GET on its own thread, using an OkHttp client whose CustomDns
 * resolves host to the given ip. It delivers the body or the error to the callback on the main
 * thread. A non-2xx response or a missing body becomes an IOException, so both reach onFailure.
 */
package com.dalrorix.tvhd.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkThread extends Thread {
    private final String url;
    private final String host;
    private final String ip;
    private final NetworkCallback callback;
    private final Handler mainHandler;

    public NetworkThread(String url, String host, String ip, NetworkCallback callback) {
        this.url = url;
        this.host = host;
        this.ip = ip;
        this.callback = callback;
        // Bound to the main looper so callbacks never run on this worker thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        Map<String, String> dnsMap = new HashMap<>();
        dnsMap.put(host, ip);

        OkHttpClient client = new OkHttpClient.Builder()
                .dns(new CustomDns(dnsMap))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .build();

        // try-with-resources closes the response; the body is read fully into a string before that
        // close.
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                final String responseBody = response.body().string();
                mainHandler.post(() -> callback.onSuccess(responseBody));
            } else {
                throw new IOException("Unexpected code " + response);
            }
        } catch (IOException e) {
            mainHandler.post(() -> callback.onFailure(e));
        }
    }

    public interface NetworkCallback {
        void onSuccess(String response);
        void onFailure(IOException e);
    }
}
