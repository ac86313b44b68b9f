/*
 * loadAndShowAd downloads the configured ad image on a background thread. show then places the
 * image full-size in the container on the main thread and starts two timers: after skipTime one
 * sets isSkipOk, and after time the other ends the ad. Every ending goes through finish, which
 * sets isFinished, drops pending timers and removes the view. The click, timer and skip paths
 * check isFinished first, so only one ending callback fires. setAdListener must be called before
 * loading, because every path calls adListener.
 */
package com.dalrorix.tvhd.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrorix.tvhd.bean.StartAdBean;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the start ad of the config in the splash container for its time, lets Back skip it after
 * its skip time and opens its link on a click. Each ad ends with exactly one outcome.
 */
public class SplashAdManager {
    private final Activity activity;
    private final FrameLayout container;
    /**
     * show, both timers and finish run on the main thread through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SplashAdListener adListener;
    private ImageView adView;
    private boolean isFinished = false;
    /**
     * Becomes true skipTime seconds after the ad appears; it is public so the caller can check it
     * before calling onAdSkipped.
     */
    public boolean isSkipOk = false;

    public SplashAdManager(Activity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
    }

    public void setAdListener(SplashAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAndShowAd() {
        // Read on the calling thread; the thread below only downloads ad.img.
        StartAdBean ad = Utils.getStartBean(activity).startAdBean;
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(ad.img).openConnection();
                // Connecting and each read wait at most three seconds, so an unresponsive server
                // ends in the failure path instead of a hang.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                try (InputStream is = conn.getInputStream()) {
                    // decodeStream returns null for data that is not an image, and show treats
                    // that the same as a failed download.
                    bitmap = BitmapFactory.decodeStream(is);
                }
            } catch (Exception e) {
                Logger.e(e);
            }
            // Copied into an effectively final local so the lambda can capture it.
            Bitmap image = bitmap;
            handler.post(() -> show(ad, image));
        }).start();
    }

    private void show(StartAdBean ad, Bitmap image) {
        // A missing image or a finishing activity ends the ad at once as failed. finish runs first
        // and marks the ad as ended, so a later onAdSkipped does nothing.
        if (image == null || activity.isFinishing()) {
            finish();
            adListener.onAdLoadFailed();
            return;
        }
        adView = new ImageView(activity);
        adView.setScaleType(ImageView.ScaleType.FIT_XY);
        adView.setImageBitmap(image);
        adView.setOnClickListener(v -> {
            // Clicks after the ad has ended, or on an ad without a link, do nothing.
            if (!isFinished && !TextUtils.isEmpty(ad.link)) {
                finish();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.link)));
                adListener.onAdClicked();
            }
        });
        container.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        adListener.onAdLoaded();
        // Seconds become milliseconds: a skipTime of 3 gives 3000.
        handler.postDelayed(() -> isSkipOk = true, ad.skipTime * 1000L);
        // With time 5, the ad ends at 5000 ms unless it was clicked or skipped first, and in that
        // case finish has already cancelled this callback.
        handler.postDelayed(() -> {
            if (!isFinished) {
                finish();
                adListener.onAdCompleted();
            }
        }, ad.time * 1000L);
    }

    /**
     * Ignored once the ad has ended, so a late Back press cannot fire a second ending.
     */
    public void onAdSkipped() {
        if (!isFinished) {
            finish();
            adListener.onAdSkipped();
        }
    }

    private void finish() {
        isFinished = true;
        // Passing null removes every pending callback, which cancels both timers so neither can
        // fire after the ad ends.
        handler.removeCallbacksAndMessages(null);
        if (adView != null) {
            container.removeView(adView);
        }
    }
}
