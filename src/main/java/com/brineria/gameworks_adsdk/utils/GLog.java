/*
 * Static wrappers around android.util.Log that tag every message "GameworksAD" at info, warning or
 * error level.
 */
package com.brineria.gameworks_adsdk.utils;

import android.util.Log;

public class GLog {

    private static final String TAG = "GameworksAD";

    public static void Log(String message) {
        Log.i(TAG, message);
    }

    public static void LogWarning(String message) {
        Log.w(TAG, message);
    }

    public static void LogError(String message) {
        Log.e(TAG, message);
    }
}
