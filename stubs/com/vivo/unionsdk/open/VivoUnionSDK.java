/* Stand-in for vivo's union SDK (sign-in and billing), which cannot be had here: only the members the plug-in calls. */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Signs in the account a run gives it (signInWith), or cancels when none is given. Pay answers
 * with payResultCode, unpaid (-1); a paid order (0) stays unfinished until reportOrderComplete,
 * and queryMissOrderResult hands the unfinished ones to the registered MissOrderEventHandler.
 * Each Application that initialises it starts with no account and no orders.
 */
public class VivoUnionSDK {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Map<String, OrderResultInfo> unfinishedOrders = new LinkedHashMap<>();
    private static Application application;
    private static boolean privacyPassed;
    private static String[] account;
    private static int payResultCode = -1;
    private static int transCount;
    private static VivoAccountCallback accountCallback;
    private static MissOrderEventHandler missOrderEventHandler;

    public static void initSdk(Application app, String appId, boolean debug, VivoConfigInfo configInfo) {
        if (app != application) {
            application = app;
            unfinishedOrders.clear();
            account = null;
            payResultCode = -1;
            accountCallback = null;
            missOrderEventHandler = null;
        }
        privacyPassed = configInfo.isPassPrivacy();
    }

    /** Stand-in only: the account the player signs in with; a null openId cancels the sign-in. */
    public static void signInWith(String userName, String openId, String token) {
        account = openId == null ? null : new String[]{userName, openId, token};
    }

    /** Stand-in only: whether the game passed the privacy agreement on. */
    public static boolean isPrivacyPassed() {
        return privacyPassed;
    }

    public static void onPrivacyAgreed(Context context) {
        privacyPassed = true;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        final VivoAccountCallback callback = accountCallback;
        final String[] signedIn = account;
        mainHandler.post(() -> {
            if (signedIn == null) {
                callback.onVivoAccountLoginCancel();
            } else {
                callback.onVivoAccountLogin(signedIn[0], signedIn[1], signedIn[2]);
            }
        });
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        missOrderEventHandler = handler;
    }

    public static void payV2(Activity activity, VivoPayInfo payInfo, final VivoPayCallback callback) {
        final int resultCode = payResultCode;
        final String transNo = resultCode == 0 ? "vivo" + System.currentTimeMillis() + (++transCount) : "";
        final OrderResultInfo info = new OrderResultInfo(payInfo.get("cpOrderNumber"), transNo,
                payInfo.get("orderAmount"));
        if (resultCode == 0) {
            unfinishedOrders.put(transNo, info);
        }
        mainHandler.post(() -> callback.onVivoPayResult(resultCode, info));
    }

    public static void reportOrderComplete(List<String> transNos) {
        for (String transNo : transNos) {
            unfinishedOrders.remove(transNo);
        }
    }

    public static void queryMissOrderResult(String roleId) {
        missOrderEventHandler.process(new ArrayList<>(unfinishedOrders.values()));
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> callback.onExitConfirm())
                .setNegativeButton("取消", (dialog, which) -> callback.onExitCancel())
                .show();
    }
}
