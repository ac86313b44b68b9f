// Stand-in for okhttputils' FileCallBack (com.zhy.http.okhttp.callback), written for this project.
package com.zhy.http.okhttp.callback;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class FileCallBack {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public void onBefore(Request request) {
    }

    public void inProgress(float progress, long total) {
    }

    public abstract void onResponse(File response);

    public abstract void onError(Call call, Exception e);

    public File getFile() {
        return new File(destFileDir, destFileName);
    }

    public void saveFile(Response response, Handler delivery) throws IOException {
        File dir = new File(destFileDir);
        if (!dir.exists())
            dir.mkdirs();
        final long total = response.body().contentLength();
        byte[] buf = new byte[8192];
        long sum = 0;
        int lastPercent = -1;
        try (InputStream is = response.body().byteStream();
             FileOutputStream fos = new FileOutputStream(getFile())) {
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // Progress is posted only when the length is known and the whole percent changes,
                // while okhttputils posts it after every read.
                if (total > 0) {
                    final float progress = sum * 1.0f / total;
                    int percent = (int) (progress * 100);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        delivery.post(() -> inProgress(progress, total));
                    }
                }
            }
            fos.flush();
        }
    }
}
