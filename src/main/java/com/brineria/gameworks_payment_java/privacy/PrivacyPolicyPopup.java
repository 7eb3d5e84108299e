package com.brineria.gameworks_payment_java.privacy;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's agreement to the privacy policy, stored on the device.
 */
public class PrivacyPolicyPopup {

    private static final String PREFS_NAME = "gameworks_privacy";
    private static final String KEY_CONFIRMED = "privacy_confirmed";

    public static boolean isConfirmed(Context context) {
        return prefs(context).getBoolean(KEY_CONFIRMED, false);
    }

    /** Records that the player agreed to the privacy policy. */
    public static void setConfirmed(Context context) {
        prefs(context).edit().putBoolean(KEY_CONFIRMED, true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
