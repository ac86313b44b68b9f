/*
 * Passes calls from a web page's JavaScript to a single Java listener, the one set last; when no
 * listener is set, each call is dropped.
 */
package com.dalrorix.tvhd.utils;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * 网页播放时注入为 window.Android，把页面消息转给播放器
 */
public class WebAppInterface {
    private OnDataReceivedListener mListener;

    public interface OnDataReceivedListener {
        void onDataReceived(String data);

        void onVideoClick();
    }

    /**
     * The context is not kept.
     */
    public WebAppInterface(Context context) {
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        mListener = listener;
    }

    @JavascriptInterface
    public void sendDataToJava(String data) {
        if (mListener != null) {
            mListener.onDataReceived(data);
        }
    }

    @JavascriptInterface
    public void onVideoClick() {
        if (mListener != null) {
            mListener.onVideoClick();
        }
    }
}
