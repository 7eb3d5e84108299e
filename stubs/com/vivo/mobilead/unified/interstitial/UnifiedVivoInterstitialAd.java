/* Stand-in for vivo's ad SDK, which cannot be had here: only the members the plug-in calls. */
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;

import com.vivo.mobilead.unified.base.AdParams;

/** Plays through when shown after a load: onAdShow, then onAdClose. */
public class UnifiedVivoInterstitialAd {
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoInterstitialAdListener listener;
    private boolean loaded;

    public UnifiedVivoInterstitialAd(Activity activity, AdParams params, UnifiedVivoInterstitialAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        params.answerLoad(activity, () -> {
            loaded = true;
            listener.onAdReady();
        }, listener::onAdFailed);
    }

    public void showAd() {
        if (!loaded) {
            return;
        }
        loaded = false;
        listener.onAdShow();
        listener.onAdClose();
    }
}
