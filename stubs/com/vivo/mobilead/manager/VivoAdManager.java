/* Stand-in for vivo's ad SDK, which cannot be had here: only the members the plug-in calls. */
package com.vivo.mobilead.manager;

import android.app.Application;
import android.content.Context;

import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;

/** Init succeeds for a media id that is not blank; ads load only in the Application it was given. */
public class VivoAdManager {

    private static final VivoAdManager instance = new VivoAdManager();
    private Application initializedApplication;

    public static VivoAdManager getInstance() {
        return instance;
    }

    public void init(Application application, VAdConfig config, VInitCallback callback) {
        if (config.getMediaId() == null || config.getMediaId().trim().isEmpty()) {
            callback.failed(new VivoAdError(402, "media id is empty"));
            return;
        }
        initializedApplication = application;
        callback.suceess();
    }

    /** Whether init succeeded for the application of context. */
    public boolean isInitialized(Context context) {
        return initializedApplication != null && initializedApplication == context.getApplicationContext();
    }
}
