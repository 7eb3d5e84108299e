/*
 * Static helpers: a CRC32 of a string's UTF-8 bytes as decimal text, applied to the Android id for
 * a per-device number, and a one-button alert dialog.
 */
package com.brineria.gwjniutils.gwcoreutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

public class GWCoreUtils {

    /** The CRC32 of this device's Android id. */
    public static String getDeviceCRC(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id is hashed as the empty string rather than failing.
        return crc32(androidId == null ? "" : androidId);
    }

    public static String crc32(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.UTF_8));
        // getValue holds the unsigned 32-bit sum in a long, so the text is digits only and never
        // negative.
        return Long.toString(crc.getValue());
    }

    public static void showAlertDialog(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
