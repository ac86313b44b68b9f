/*
 * Callbacks for the start ad: onAdLoaded fires when the ad appears, followed by exactly one
 * ending: load failed, clicked, skipped or completed.
 */
package com.dalrorix.tvhd.utils;

public interface SplashAdListener {
    void onAdLoaded();

    void onAdLoadFailed();

    void onAdClicked();

    void onAdSkipped();

    void onAdCompleted();
}
