/*
 * Turns an order into a signed vivo pay request. Its fields go into a TreeMap so they iterate
 * sorted by key. They are signed with the app key, and the signature is then added as one more
 * field before the map becomes a VivoPayInfo.
 */
package com.brineria.channel_vivo;

import android.text.TextUtils;

import com.brineria.channel_vivo.data.OrderBean;
import com.vivo.unionsdk.open.VivoPayInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a signed vivo pay request.
 */
public class VivoSignUtils {

    public static VivoPayInfo createPayInfo(String appId, String appKey, String openId, OrderBean order) {
        // Natural String order gives appId, cpOrderNumber, extInfo, openId, orderAmount,
        // productDesc, productName; "op" sorts before "or" and "D" before "N".
        TreeMap<String, String> fields = new TreeMap<>();
        fields.put("appId", appId);
        fields.put("cpOrderNumber", order.getCpOrderNumber());
        fields.put("extInfo", order.getExtInfo());
        fields.put("openId", openId);
        fields.put("orderAmount", order.getOrderAmount());
        fields.put("productDesc", order.getProductDesc());
        fields.put("productName", order.getProductName());
        // sign runs before vivoSignature is put, so the signature never covers itself.
        fields.put("vivoSignature", sign(fields, appKey));
        return new VivoPayInfo(fields);
    }

    /**
     * The lower-case hex MD5 of the non-empty fields sorted by name as k=v joined by "&", then "&"
     * and the lower-case hex MD5 of the app key.
     */
    private static String sign(TreeMap<String, String> fields, String appKey) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // A null or empty value drops both key and "=", so an empty extInfo leaves no
            // "extInfo=" in the text.
            if (!TextUtils.isEmpty(field.getValue())) {
                text.append(field.getKey()).append('=').append(field.getValue()).append('&');
            }
        }
        // For example, with only appId=1 and openId=2 non-empty, the hashed text is
        // "appId=1&openId=2&" followed directly by the 32 hex digits of md5(appKey).
        return md5(text + md5(appKey));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // "%02x" on a byte gives two lower-case digits even for negative bytes, so the
                // 16-byte digest always becomes 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MessageDigest implementations must provide MD5, so this only wraps the checked
            // exception as an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
