/* Stand-in for vivo's ad SDK, which cannot be had here: only the members the plug-in calls. */
package com.vivo.mobilead.unified.reward;

import android.app.Activity;

import com.vivo.mobilead.unified.base.AdParams;

/** Plays through when shown after a load: onAdShow, onRewardVerify, then onAdClose. */
public class UnifiedVivoRewardVideoAd {
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoRewardVideoAdListener listener;
    private boolean loaded;

    public UnifiedVivoRewardVideoAd(Activity activity, AdParams params, UnifiedVivoRewardVideoAdListener listener) {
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

    public void showAd(Activity activity) {
        if (!loaded) {
            return;
        }
        loaded = false;
        listener.onAdShow();
        listener.onRewardVerify();
        listener.onAdClose();
    }
}
