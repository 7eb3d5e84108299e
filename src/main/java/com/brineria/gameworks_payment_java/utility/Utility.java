/*
 * Static helpers for the payment plug-in: manifest meta-data lookup, reading asset text, Base64
 * and Gson JSON conversion, and a hashed per-device id. No state is kept in memory; the device id
 * lives in SharedPreferences under "gameworks_device".
 */
package com.brineria.gameworks_payment_java.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import com.brineria.gwjniutils.gwcoreutils.GWCoreUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public class Utility {

    private static final String PREFS_NAME = "gameworks_device";
    private static final String KEY_FAKE_DEVICE_ID = "fake_device_id";

    /** The application meta-data value under key as a String, or "" when there is none. */
    public static String GetManifestInfo(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Meta-data can hold ints, booleans or strings, so String.valueOf turns an integer 123
            // into "123". A missing key and absent meta-data both give "".
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            GLog.LogError("GetManifestInfo: " + e);
            return "";
        }
    }

    /**
     * A missing asset's IOException reaches the caller, and the stream is closed either way.
     */
    public static String ReadTextFileFromAssets(Context context, String fileName) throws IOException {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Copies in 4096-byte chunks until read returns -1. Decoding happens once at the end,
            // so a multi-byte UTF-8 character split across chunks stays whole.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    public static String decodeBase64(String base64String) {
        // Invalid Base64 makes Base64.decode throw IllegalArgumentException; the decoded bytes are
        // read as UTF-8.
        return new String(Base64.decode(base64String, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static <T> T JsonDeserialize(String json, Class<T> type) {
        // A new Gson per call. Null or empty json returns null, and malformed json throws
        // JsonSyntaxException.
        return new Gson().fromJson(json, type);
    }

    public static String JsonSerialize(Object value, boolean prettyPrint) {
        GsonBuilder builder = new GsonBuilder();
        if (prettyPrint) {
            builder.setPrettyPrinting();
        }
        // Gson's default drops null fields, so a map entry with a null value does not appear in
        // the output.
        return builder.create().toJson(value);
    }

    public static String CreateJson(Map<String, String> keyvalues) {
        // Compact output, so a map of a to "1" gives {"a":"1"}.
        return JsonSerialize(keyvalues, false);
    }

    /** The CRC32 of a random id made once and kept on this device. */
    public static String GetFakeDeviceCRC(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_FAKE_DEVICE_ID, null);
        // The first call makes a random UUID and saves it with apply. Later calls get the same id,
        // and so the same CRC, until the app's data is cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_FAKE_DEVICE_ID, id).apply();
        }
        return GWCoreUtils.crc32(id);
    }
}
