package com.brineria.gameworks_payment_java;

import android.app.Activity;

/**
 * The host's handle that a channel is initialised with: it holds the game's activity.
 */
public class ChannelStoreManager {

    private final Activity currentActivity;

    public ChannelStoreManager(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
