// Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), written for this project: a GET over
// HttpURLConnection (so the JVM proxy settings apply) on a background thread, answered on the main
// thread with the body as a UTF-8 String.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {
    private static final int DEFAULT_CONN_TIMEOUT = 15 * 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Unlike xUtils 2, whose send returns an HttpHandler that can cancel the request and which
     * also calls onStart and onLoading, this stub returns nothing and calls only onSuccess or
     * onFailure.
     */
    @SuppressWarnings("unchecked")
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<T> callBack) {
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod(method.name());
                conn.setConnectTimeout(DEFAULT_CONN_TIMEOUT);
                conn.setReadTimeout(DEFAULT_CONN_TIMEOUT);
                final int code = conn.getResponseCode();
                if (code < 200 || code >= 300) {
                    final String reason = conn.getResponseMessage();
                    mainHandler.post(() -> callBack.onFailure(new HttpException(code, reason), reason));
                    return;
                }
                final String body;
                try (InputStream in = conn.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    body = new String(out.toByteArray(), StandardCharsets.UTF_8);
                }
                mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<>((T) body)));
            } catch (IOException | RuntimeException e) {
                final String msg = e.getMessage();
                mainHandler.post(() -> callBack.onFailure(new HttpException(e), msg));
            } finally {
                if (conn != null)
                    conn.disconnect();
            }
        }).start();
    }
}
