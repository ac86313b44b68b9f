/*
 * Routes a play URL by its scheme prefix to a resolver, and each resolver reports back through a
 * single CallBack: pauseVideo first, then startVideo with a playable address or onError. The shjd
 * and shjd1 resolvers fetch an m3u8 playlist through NetworkThread with one host pinned to a given
 * IP. They rewrite its segment lines to local names, download the segments into files/tsfile and
 * write a local index.m3u8 through writeFile. writeFile starts playback on the first write and
 * arms mDownloadTsHandler, which refetches the playlist every tsDownloadDelay milliseconds until
 * release or needSecondParse removes its pending messages.
 */
package com.dalrorix.tvhd.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dalrorix.tvhd.bean.PlayBean;
import com.dalrorix.tvhd.jsparse.Parser;
import com.evgenii.jsevaluator.interfaces.JsCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HtmlContentParser {
    /**
     * Replaced on every playlist fetch, so release and needSecondParse can only stop the most
     * recently created downloader.
     */
    private FileDownloaderWithCustomDns downloader;

    /**
     * Replaces any earlier listener; only one callback is held, and every result report checks it
     * for null first.
     */
    public void addCallBack(CallBack callBack){
        mCallBack = callBack;
    }

    private Context mContext;

    public HtmlContentParser(Context context) {
        mContext = context;
    }

    /**
     * Clears the callback before stopping work, then stops the refresh loop: clearing the flag
     * blocks new scheduling from writeFile, and removing pending messages is what actually ends
     * handleMessage's self-rescheduling.
     */
    public void release(){
        mCallBack = null;
        //结束下载m3u8线程
        isNeedTsDownloadHandler = false;
        mDownloadTsHandler.removeMessages(MSG_DOWNLOAD_TS_FILE);
        //结束下载ts线程
        if(downloader!=null) {
            downloader.stopAllDownloads();
        }
    }

    /**
     * drmUrl, liveUrl and cookie are written and read only by parseTVIEHtmlContent.
     */
    private String drmUrl;
    private String liveUrl;
    private String cookie;

    private CallBack mCallBack;

    private void parseRtmpHtmlContent(String url) {
        if(mCallBack!=null)
            mCallBack.pauseVideo();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (HtmlContentParser.isBlank(content)) {
                    if(mCallBack!=null)
                        mCallBack.onError();
                } else {
                    if(mCallBack!=null)
                        mCallBack.startVideo(content);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if(mCallBack!=null)
                    mCallBack.onError();
            }
        });
    }

    private void parseTVIEHtmlContent(String url) {
        if(mCallBack!=null)
            mCallBack.pauseVideo();
        drmUrl = url.substring(0, url.indexOf("&"));
        liveUrl = url.substring(url.lastIndexOf("&") + 1);

        try {
            URL xmlUrl = new URL(drmUrl);
            HttpURLConnection conn = (HttpURLConnection) xmlUrl.openConnection();
            // Redirects are not followed, so the Set-Cookie header is read from the first response
            // rather than from a redirect target.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("GET");
            //获取响应中的cookie
            cookie = conn.getHeaderField("Set-Cookie");
            conn.disconnect();
            //去除;之后的内容，取不到cookie时按失败处理
            String playUrl = cookie == null ? "" : liveUrl + "@@Cookie=" + cookie.split(";")[0] + "@@";
            if (isBlank(playUrl)) {
                if(mCallBack!=null)
                    mCallBack.onError();
            } else {
                if(mCallBack!=null)
                    mCallBack.startVideo(playUrl);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if(mCallBack!=null)
                mCallBack.onError();
        }
    }


    private String TAG = "shjdITV";
    /**
     * Milliseconds between playlist refreshes. An shjd1 URL can override it with a fourth field,
     * and nothing resets it, so the value carries over to later streams.
     */
    private int tsDownloadDelay = 10000;
    /**
     * True until the first local playlist is written after a resolve, so startVideo fires once per
     * resolve instead of on every refresh; the shjd1 path's onDownloadStopped sets it back to
     * true.
     */
    private boolean isFirstDownloadTs = true;
    /**
     * Playlist URL, host name and IP of the current stream, reused by every scheduled refresh.
     */
    private String shJdPlayUrl;
    private String shJdHost;
    private String shJdIp;

    private void parseShjdHtmlContent(String url){
        if(mCallBack!=null)
            mCallBack.pauseVideo();
        String[] split = url.split("@");
        shJdPlayUrl = split[0];
        shJdHost = split[1];
        shJdIp = split[2];
        isFirstDownloadTs = true;

        downloadWithCustomDns(shJdPlayUrl,shJdHost,shJdIp);
    }

    /**
     * Batch path: it downloads only the segments not yet in files/tsfile and writes the rewritten
     * playlist only after the whole batch completes.
     */
    private void downloadWithCustomDns(String url,String host,String ip) {

        File tsfile = new File(mContext.getFilesDir().getPath()+"/tsfile");
        // 检查是否存在 files/tsfile 目录，不存在则创建
        if (!tsfile.exists()) {
            boolean created = tsfile.mkdirs();
            if (created) {
                System.out.println("tsfile directory created successfully.");
            } else {
                System.out.println("Failed to create tsfile directory.");
            }
        } else {
            System.out.println("tsfile directory already exists.");
        }
        // 每次下载前清理旧文件
        FileCleaner.cleanOldFiles(mContext);

        String[] split = url.split("/");
        String[] copyOfRange = Arrays.copyOfRange(split, 0, split.length - 1);
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : copyOfRange) {
            stringBuilder.append(s).append("/");
        }

        // m3u8 所在目录的地址前缀
        String finalHostHeader = stringBuilder.toString();

        NetworkThread thread = new NetworkThread(url, host, ip, new NetworkThread.NetworkCallback() {
            @Override
            public void onSuccess(String content) {
                // 处理返回的内容
                String[] split = content.split("\\n");
                //新内容
                StringBuilder sb = new StringBuilder();
                // 需要下载的ts文件地址
                List<String> urls = new ArrayList<>();
                // Any line containing ".ts" anywhere counts as a segment and is stored under its
                // file name cut at ".ts". For example "/seg/abc.ts?k=1" becomes "abc.ts". All
                // other lines pass through unchanged.
                for(String line:split){
                    //如果是ts文件，替换后保存，否则就直接保存。
                    if(line.contains(".ts")){
                        //本地只按文件名保存
                        String newTsURL = line.substring(line.lastIndexOf('/') + 1).split("\\.ts")[0]+".ts";
                        String tsFileUrl;

                        if(line.startsWith("/")){
                            String[] split1 = finalHostHeader.split("/");
                            String allTs = split1[0]+"//"+split1[2];
                            Log.i(TAG, "shjdITV====>ts文件前缀是======1>" + allTs);
                            tsFileUrl = allTs+line;
                        }else{
                            tsFileUrl = finalHostHeader+line;
                        }
                        //先看文件夹里面有没有
                        File file = new File(mContext.getFilesDir().getPath()+"/tsfile/"+newTsURL);
                        // Segments already on disk are not downloaded again, so each refresh
                        // fetches only new ones, yet the line is still emitted into the playlist.
                        if(file.exists()){
                            Log.i(TAG, "shjdITV====>ts文件已经存在");
                        }else{
                            // Only http(s) addresses are queued; anything else is logged and still
                            // listed in the rewritten playlist.
                            if (tsFileUrl.startsWith("http://") || tsFileUrl.startsWith("https://")) {
                                Log.i(TAG, "shjdITV====>ts文件不存在");
                                urls.add(tsFileUrl);
                            }else{
                                Log.i(TAG, "shjdITV====>ts地址错误"+tsFileUrl);
                            }
                        }
                        // The local playlist names bare file names, which sit in tsfile next to
                        // index.m3u8.
                        sb.append(newTsURL).append("\n");
                    }else{
                        sb.append(line).append("\n");
                    }
                }

                String saveFilePath = mContext.getFilesDir().getPath()+"/tsfile";
                downloader = new FileDownloaderWithCustomDns();
                downloader.downloadFiles(urls, host, ip, saveFilePath, new FileDownloaderWithCustomDns.DownloadCallback() {
                    @Override
                    public void onPartialDownloadComplete(String content) {

                    }

                    @Override
                    public void onDownloadStopped() {

                    }

                    @Override
                    public void onDownloadComplete() {
                        Log.i(TAG, "shjdITV====>新写入的ts内容是======>" + sb.toString());
                        // Writing only after the batch finishes means every segment named in the
                        // playlist has already been handled by the downloader.
                        writeFile(sb.toString(), "index.m3u8");
                    }

                    @Override
                    public void onDownloadFailed(String failedFile) {

                    }
                });

            }

            // On a playlist fetch failure the player is sent to a fixed fallback web address.
            // mContext must be an Activity here, or the cast throws.
            @Override
            public void onFailure(IOException e) {
                // 处理失败情况
                Log.i(TAG, "shjdITV====>ts下载失败=====>" + e.getMessage());
                // 错误拦截处理，替换为百度
                if(mCallBack!=null)
                {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallBack.startVideo("http://www.baidu.com");
                        }
                    });
                }
            }
        });
        thread.start();
    }


    /**
     * The message code for a playlist refresh; removeMessages uses it to cancel pending refreshes.
     */
    private static final int MSG_DOWNLOAD_TS_FILE = 10001;

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that constructs the
     * parser. Each refresh message refetches through the path chosen by shjdVer and then
     * reschedules itself, so the loop ends only when its messages are removed. Removing before
     * sending drops any copy that was queued in the meantime.
     */
    private final Handler mDownloadTsHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==MSG_DOWNLOAD_TS_FILE){
                if(shjdVer.equals("1")){
                    downloadWithCustomDns1(shJdPlayUrl,shJdHost,shJdIp);
                }else {
                    downloadWithCustomDns(shJdPlayUrl,shJdHost,shJdIp);
                }
                //防止重复，销毁后再添加。
                mDownloadTsHandler.removeMessages(MSG_DOWNLOAD_TS_FILE);
                mDownloadTsHandler.sendEmptyMessageDelayed(MSG_DOWNLOAD_TS_FILE,tsDownloadDelay);
            }
        }
    };

    /**
     * "1" selects the sequential shjd1 path for refreshes, and any other value selects the batch
     * path; needSecondParse sets it.
     */
    private String shjdVer = "0";

    public void cancelExistParser(String url){
    }

    /**
     * Like parseShjdHtmlContent, but an optional fourth field sets the refresh interval. For
     * example "url@host@ip@5000" sets tsDownloadDelay to 5000, and a non-numeric field throws
     * NumberFormatException.
     */
    private void parseShjdHtmlContent1(String url){
        if(mCallBack!=null)
            mCallBack.pauseVideo();
        String[] split = url.split("@");
        shJdPlayUrl = split[0];
        shJdHost = split[1];
        shJdIp = split[2];
        if(split.length>=4) {
            if(!TextUtils.isEmpty(split[3])) {
                //设置时间间隔
                tsDownloadDelay = Integer.parseInt(split[3]);
            }
        }
        isFirstDownloadTs = true;

        downloadWithCustomDns1(shJdPlayUrl,shJdHost,shJdIp);
    }

    /**
     * Sequential path: every segment in the playlist is queued on each refresh, whatever is
     * already on disk. The downloader also receives the rewritten playlist, and each
     * onPartialDownloadComplete writes the text it reports, so playback can start after one
     * segment instead of the whole batch.
     */
    private void downloadWithCustomDns1(String url,String host,String ip) {

        File tsfile = new File(mContext.getFilesDir().getPath()+"/tsfile");
        // 检查是否存在 files/tsfile 目录，不存在则创建
        if (!tsfile.exists()) {
            boolean created = tsfile.mkdirs();
            if (created) {
                System.out.println("tsfile directory created successfully.");
            } else {
                System.out.println("Failed to create tsfile directory.");
            }
        } else {
            System.out.println("tsfile directory already exists.");
        }
        // 每次下载前清理旧文件
        FileCleaner.cleanOldFiles(mContext);

        String[] split = url.split("/");
        String[] copyOfRange = Arrays.copyOfRange(split, 0, split.length - 1);
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : copyOfRange) {
            stringBuilder.append(s).append("/");
        }

        // m3u8 所在目录的地址前缀
        String finalHostHeader = stringBuilder.toString();

        NetworkThread thread = new NetworkThread(url, host, ip, new NetworkThread.NetworkCallback() {
            @Override
            public void onSuccess(String content) {
                // 处理返回的内容
                String[] split = content.split("\\n");
                //新内容
                StringBuilder sb = new StringBuilder();
                // 需要下载的ts文件地址
                List<String> urls = new ArrayList<>();
                for(String line:split){
                    //如果是ts文件，替换后保存，否则就直接保存。
                    if(line.contains(".ts")){
                        // Unlike the batch path, this keeps the whole line up to ".ts", including
                        // its path: "/seg/1.ts?k=v" becomes "/seg/1.ts".
                        String newTsURL = line.split("\\.ts")[0]+".ts";
                        String tsFileUrl;

                        if(line.startsWith("/")){
                            String[] split1 = finalHostHeader.split("/");
                            String allTs = split1[0]+"//"+split1[2];
                            Log.i(TAG, "shjdITV====>ts文件前缀是======1>" + allTs);
                            tsFileUrl = allTs+line;
                        }else{
                            tsFileUrl = finalHostHeader+line;
                        }
                        if (tsFileUrl.startsWith("http://") || tsFileUrl.startsWith("https://")) {
                            urls.add(tsFileUrl);
                        }else{
                            Log.i(TAG, "shjdITV====>ts地址错误"+tsFileUrl);
                        }
                        sb.append(newTsURL).append("\n");
                    }else{
                        sb.append(line).append("\n");
                    }
                }

                String saveFilePath = mContext.getFilesDir().getPath()+"/tsfile";
                downloader = new FileDownloaderWithCustomDns();
                downloader.downloadFilesSequentially(mContext,urls,sb.toString(), host, ip, saveFilePath, new FileDownloaderWithCustomDns.DownloadCallback() {
                    @Override
                    public void onPartialDownloadComplete(String content) {
                        Log.i(TAG, "shjdITV====>下载完成1个，m3u8内容是======>" + content);
                        writeFile(content, "index.m3u8");
                    }

                    @Override
                    public void onDownloadStopped() {
                        // Re-arms the first-write flag so the next playlist written calls
                        // startVideo again.
                        isFirstDownloadTs = true;
                    }

                    @Override
                    public void onDownloadComplete() {
                        //下载完成不用管
                    }

                    @Override
                    public void onDownloadFailed(String failedFile) {

                    }

                });

            }

            @Override
            public void onFailure(IOException e) {
                // 处理失败情况
                Log.i(TAG, "shjdITV====>ts下载失败=====>" + e.getMessage());
                // 错误拦截处理，替换为百度
                if(mCallBack!=null)
                {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallBack.startVideo("http://www.baidu.com");
                        }
                    });
                }
            }
        });
        thread.start();
    }


    /**
     * Read only by the Runnable that writeFile posts. When false it stops new scheduling but does
     * not cancel a refresh already queued.
     */
    private boolean isNeedTsDownloadHandler = true;

    /**
     * Overwrites files/tsfile/nameFile using the platform default charset. An IOException is only
     * printed, and the steps after the write, playback and scheduling, are then skipped.
     */
    public void writeFile(String content,String nameFile) {
        try {
            String filename = mContext.getFilesDir().getPath()+"/tsfile/"+nameFile;
            Log.i(TAG, "m3u8文件路径是====>"+filename);
            File file = new File(filename);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(content.getBytes());
            fileOutputStream.close();
            // Only the first write after a resolve points the player at the loopback playlist URL;
            // later writes only replace the file.
            if(isFirstDownloadTs) {
                isFirstDownloadTs = false;
                if(mCallBack!=null) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 开始播放
                            mCallBack.startVideo("http://127.0.0.1:29191/live/tsfile/index.m3u8");
                            Log.i(TAG, "首次开启下载ts====>播放http://127.0.0.1:29191/live/tsfile/index.m3u8");
                        }
                    });
                }
            }else{
                Log.i(TAG, "不是首次下载ts====>不播放");
            }

            // 延迟下载ts文件
            mDownloadTsHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(isNeedTsDownloadHandler) {
                        Log.i(TAG, "需要继续下载ts");
                        mDownloadTsHandler.sendEmptyMessageDelayed(MSG_DOWNLOAD_TS_FILE, tsDownloadDelay);
                    }else{
                        Log.i(TAG, "不需要继续下载ts");
                    }
                }
            });

        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    private void parseKDSVODContent(String resp){
        Parser.init(mContext);
        Parser.parse(resp, new JsCallback() {
            @Override
            public void onResult(String s) {
                Logger.d("最终结果："+s);
                    List<PlayBean> lines = new ArrayList<>();
                    try {
                        if(s==null||s.equals("")) {
                            if(mCallBack!=null)
                                mCallBack.onError();
                            return;
                        }
                        JSONArray urls = new JSONArray(s);
                        for(int i=0;i<urls.length();i++) {
                            String urlStr = urls.getString(i);
                            String[] splits = urlStr.split("#");
                            if(splits.length==2) {
                                lines.add(new PlayBean(splits[1], splits[0]));
                            } else
                                lines.add(new PlayBean("普通线路", splits[0]));
                        }

                            if(mCallBack!=null) {
                                if(lines.size()>0)
                                    mCallBack.startVideo(lines.get(0).url);
                                else
                                    mCallBack.onError();
                            }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(mCallBack!=null)
                            mCallBack.onError();
                    }
            }

            @Override
            public void onError(String s) {
                Logger.e("最终结果："+s);
                if (mCallBack != null) {
                    mCallBack.onError();
                }
            }

        });
    }

    /**
     * Returns true when url has a handled scheme and resolution has started, with the result
     * arriving through the callback; false means the caller should play url as it is. Any URL
     * other than the local playlist first clears the segment cache, stops downloads and cancels
     * refreshes. Passing the loopback playlist URL back here therefore leaves the refresh loop
     * running.
     */
    public boolean needSecondParse(String url){
        System.out.println("91Kode needSecondParse path："+url);

        // 切换其他线路时，清除缓存
        if ((!url.contains("127.0.0.1:29191/live/tsfile")) && (!url.contains("files/tsfile"))) {
            FileCleaner.cleanAllOldFiles(mContext);
            // 同时销毁定时下载线程
            if(downloader!=null) {
                downloader.stopAllDownloads();
            }
            isNeedTsDownloadHandler = false;
        }
        if((!url.equals("http://127.0.0.1:29191/live/tsfile/index.m3u8"))&&(!url.contains("files/tsfile"))) {
            mDownloadTsHandler.removeMessages(MSG_DOWNLOAD_TS_FILE);
        }

        if(url.startsWith("kdsvod://")) {
            parseKDSVODContent(url.substring(9));
            return true;
        }

        if(url.startsWith("rtmphtml://")){
            parseRtmpHtmlContent(url.substring(11));
            return true;
        }
        if(url.startsWith("tviehtml://")){
            parseTVIEHtmlContent(url.substring(11));
            return true;
        }

        if(url.startsWith("shjd://")){
            shjdVer = "0";
            isNeedTsDownloadHandler = true;
            parseShjdHtmlContent(url.substring(7));
            return true;
        }

        if(url.startsWith("shjd1://")){
            shjdVer = "1";
            isNeedTsDownloadHandler = true;
            parseShjdHtmlContent1(url.substring(8));
            return true;
        }

        return false;
    }

    /**
     * Strings of only whitespace count as blank.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Implemented by the player; pauseVideo comes before each resolve, and startVideo or onError
     * reports the outcome.
     */
    public interface CallBack {
        void startVideo(String url);
        void onError();
        void pauseVideo();
    }

}
