/* Stand-in for vivo's ad SDK, which cannot be had here: only the members the plug-in calls. */
package com.vivo.mobilead.unified.banner;

import android.app.Activity;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;

/** Loads on creation: onAdReady with a plain View, then onAdShow; nothing after destroy. */
public class UnifiedVivoBannerAd {
    private boolean destroyed;

    public UnifiedVivoBannerAd(final Activity activity, AdParams params, final UnifiedVivoBannerAdListener listener) {
        params.answerLoad(activity, () -> {
            if (!destroyed) {
                listener.onAdReady(new View(activity));
                listener.onAdShow();
            }
        }, error -> {
            if (!destroyed) {
                listener.onAdFailed(error);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
