/*
 * Downloads media segment files over HTTP into a directory, with an OkHttp client whose CustomDns
 * map resolves one domain to a fixed IP. downloadFiles starts one thread per URL and waits on a
 * latch before reporting completion or a stop. downloadFilesSequentially fetches segments one at a
 * time on a background thread and rebuilds an M3U8 playlist that lists only the segments handled
 * so far. Both report through DownloadCallback, and stopAllDownloads sets a flag that both read.
 */
package com.dalrorix.tvhd.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloaderWithCustomDns {

    /**
     * Every callback is invoked on a background thread, not on the caller's thread;
     * onPartialDownloadComplete receives the whole playlist text built so far.
     */
    public interface DownloadCallback {
        void onDownloadComplete();
        void onDownloadFailed(String errorMessage);
        void onDownloadStopped();
        void onPartialDownloadComplete(String partialM3U8Content);
    }

    /**
     * Once set, this stays set for the instance. downloadFilesSequentially reads it before each
     * segment, downloadFiles once all its files are done.
     */
    private AtomicBoolean isStopped = new AtomicBoolean(false);

    /**
     * Returns at once; the work runs on a new thread that builds its own client, so each call uses
     * its own domain-to-ip mapping.
     */
    public void downloadFiles(List<String> urls, final String domain, final String ip, final String savePath, final DownloadCallback callback) {
        new Thread(() -> {
            Map<String, String> domainToIpMap = new HashMap<>();
            domainToIpMap.put(domain, ip);
            OkHttpClient client = new OkHttpClient.Builder()
                    .dns(new CustomDns(domainToIpMap))
                    .build();

            // Workers count down in finally, so a failing download still releases the waiting
            // thread; with an empty list the count is zero and await returns immediately.
            CountDownLatch latch = new CountDownLatch(urls.size());
            for (String url : urls) {
                new Thread(() -> {
                    try {
                        String fileName = url.substring(url.lastIndexOf('/') + 1).split("\\?")[0];
                        String filePath = savePath + File.separator + fileName;

                        Request request = new Request.Builder().url(url).build();
                        try (Response response = client.newCall(request).execute()) {
                            // isSuccessful is false for any status outside 200-299, and that goes
                            // to the same catch as I/O errors.
                            if (!response.isSuccessful()) throw new IOException("Failed to download file: " + response);

                            try (InputStream is = response.body().byteStream();
                                 FileOutputStream fos = new FileOutputStream(new File(filePath))) {
                                byte[] buffer = new byte[2048];
                                int read;
                                while ((read = is.read(buffer)) != -1) {
                                    fos.write(buffer, 0, read);
                                }
                                fos.flush();
                                System.out.println("shjdITV===>" + filePath + " 下载完成");
                            }
                        } catch (IOException e) {
                            System.err.println("Download failed: " + e.getMessage());
                            e.printStackTrace();
                            // Each failed file calls this from its own thread, so it can fire
                            // several times and concurrently; once the latch opens,
                            // onDownloadComplete or onDownloadStopped is still sent.
                            callback.onDownloadFailed("Download failed: " + e.getMessage());
                        }
                    } finally {
                        latch.countDown();
                    }
                }).start();
            }

            try {
                latch.await();
                // The flag is read only after every worker has finished; running workers are not
                // cancelled, so a stop only changes which callback is sent.
                if (isStopped.get()) {
                    callback.onDownloadStopped();
                    return;
                }
                callback.onDownloadComplete();
            } catch (InterruptedException e) {
                e.printStackTrace();
                callback.onDownloadFailed("Download interrupted: " + e.getMessage());
            }
        }).start();
    }

    /**
     * urls must follow the playlist's #EXTINF order, because url i is paired with the i-th #EXTINF
     * line and the URI line after it.
     */
    public void downloadFilesSequentially(Context context, List<String> urls, String originalM3U8Content, String domain, String ip, String savePath, final DownloadCallback callback) {
        Log.i("shjdITV", "shjdITV====>传入的m3u8Content======>" + originalM3U8Content);
        new Thread(() -> {
            Map<String, String> domainToIpMap = new HashMap<>();
            domainToIpMap.put(domain, ip);
            OkHttpClient client = new OkHttpClient.Builder()
                    .dns(new CustomDns(domainToIpMap))
                    .build();

            // Lines before the first #EXTINF are trimmed and copied into the builder as the
            // playlist header.
            String[] m3u8Lines = originalM3U8Content.split("\n");
            int extInfLineIndex = -1;
            StringBuilder m3U8Builder = new StringBuilder();

            for (int i = 0; i < m3u8Lines.length; i++) {
                String line = m3u8Lines[i].trim();
                if (line.startsWith("#EXTINF:")) {
                    extInfLineIndex = i;
                    break;
                }
                m3U8Builder.append(line).append("\n");
            }

            if (extInfLineIndex == -1) {
                callback.onDownloadFailed("Invalid M3U8 format: No #EXTINF found");
                return;
            }
            // 分片部分只保留 #EXTINF 与分片地址，空行和其他标签不参与下面的配对
            List<String> segmentLines = new ArrayList<>(Arrays.asList(m3u8Lines).subList(0, extInfLineIndex));
            // Header lines keep their indices, so after filtering, segment i's #EXTINF sits at
            // extInfLineIndex + 2*i with its URI next; with the first #EXTINF at index 3, segment
            // 1 uses indices 5 and 6.
            for (int i = extInfLineIndex; i < m3u8Lines.length; i++) {
                String line = m3u8Lines[i].trim();
                if (line.startsWith("#EXTINF:") || !(line.isEmpty() || line.startsWith("#"))) {
                    segmentLines.add(line);
                }
            }
            m3u8Lines = segmentLines.toArray(new String[0]);

            // Checked before each segment, so a segment already being fetched finishes first.
            for (int i = 0; i < urls.size(); i++) {
                if (isStopped.get()) {
                    System.out.println("shjdITV===>Download stopped by user.");
                    callback.onDownloadStopped();
                    return;
                }

                String url = urls.get(i);
                String fileName = url.substring(url.lastIndexOf('/') + 1).split("\\?")[0];
                String filePath = savePath + File.separator + fileName;
                // Existence is checked in a tsfile folder under the app's files directory, while
                // new downloads are written under savePath.
                File tsfile = new File(context.getFilesDir().getPath() + "/tsfile/" + fileName);
                if (!tsfile.exists()) {
                    Log.i("shjdITV", "shjdITV====>ts文件不存在" + fileName);
                    Request request = new Request.Builder().url(url).build();
                    try (Response response = client.newCall(request).execute()) {
                        if (!response.isSuccessful()) throw new IOException("Failed to download file: " + response);

                        try (InputStream is = response.body().byteStream();
                             FileOutputStream fos = new FileOutputStream(new File(filePath))) {
                            byte[] buffer = new byte[2048];
                            int read;
                            while ((read = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, read);
                            }
                            fos.flush();
                            System.out.println("shjdITV===>" + filePath + " 下载完成");

                            // 生成部分的 #EXTINF
                            m3U8Builder.append(m3u8Lines[extInfLineIndex + i * 2]).append("\n");
                            // #EXTINF 后一行为分片地址，只保留文件名
                            String fileNameToAppend = m3u8Lines[extInfLineIndex + i * 2 + 1];
                            if (fileNameToAppend.contains("/")) {
                                String[] parts = fileNameToAppend.split("/");
                                fileNameToAppend = parts[parts.length - 1];
                            }
                            m3U8Builder.append(fileNameToAppend).append("\n");

                            // Sent after each newly downloaded segment, carrying the header plus
                            // all entries so far; segments that already exist add entries but do
                            // not trigger it.
                            callback.onPartialDownloadComplete(m3U8Builder.toString());
                        }
                    } catch (IOException e) {
                        System.err.println("Download failed: " + e.getMessage());
                        e.printStackTrace();
                        callback.onDownloadFailed("Download failed: " + e.getMessage());
                        // Any failure ends the loop, so later segments are not fetched and
                        // onDownloadComplete is not sent.
                        return;
                    }
                }else{
                    Log.i("shjdITV", "shjdITV====>ts文件已经存在"+ fileName);
                    // 生成部分的 #EXTINF
                    m3U8Builder.append(m3u8Lines[extInfLineIndex + i * 2]).append("\n");
                    // #EXTINF 后一行为分片地址，只保留文件名
                    String fileNameToAppend = m3u8Lines[extInfLineIndex + i * 2 + 1];
                    if (fileNameToAppend.contains("/")) {
                        String[] parts = fileNameToAppend.split("/");
                        fileNameToAppend = parts[parts.length - 1];
                    }
                    m3U8Builder.append(fileNameToAppend).append("\n");


                }
            }

            // Only reached after all urls are handled; the final playlist text is delivered only
            // through onPartialDownloadComplete.
            callback.onDownloadComplete();
        }).start();
    }

    /**
     * Only sets the flag; a request already in progress is not interrupted.
     */
    public void stopAllDownloads() {
        isStopped.set(true);
    }
}
