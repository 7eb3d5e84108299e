/* Stand-in for vivo's union SDK (sign-in and billing), which cannot be had here: only the members the plug-in calls. */
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(String userName, String openId, String authToken);

    void onVivoAccountLogout(int code);

    void onVivoAccountLoginCancel();
}
