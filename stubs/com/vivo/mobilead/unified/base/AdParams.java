/* Stand-in for vivo's ad SDK, which cannot be had here: only the members the plug-in calls. */
package com.vivo.mobilead.unified.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.vivo.mobilead.manager.VivoAdManager;

public class AdParams {
    private final String positionId;

    private AdParams(String positionId) {
        this.positionId = positionId;
    }

    /**
     * Stand-in only, shared by the ad types: posts onReady on the main looper when the SDK is
     * initialised for the activity's application and the position id is set, else onFailed.
     */
    public void answerLoad(Activity activity, final Runnable onReady, final LoadFailure onFailed) {
        final boolean ready = VivoAdManager.getInstance().isInitialized(activity)
                && positionId != null && !positionId.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ready) {
                onReady.run();
            } else {
                onFailed.onFailed(new VivoAdError(40211, "no ad for position " + positionId));
            }
        });
    }

    public interface LoadFailure {
        void onFailed(VivoAdError error);
    }

    public static class Builder {
        private final String positionId;

        public Builder(String positionId) {
            this.positionId = positionId;
        }

        public Builder setRefreshIntervalSeconds(int seconds) {
            return this;
        }

        public AdParams build() {
            return new AdParams(positionId);
        }
    }
}
