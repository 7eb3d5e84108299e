/*
 * Static pass-throughs that route the plug-in's billing calls to VivoUnionSDK: missing-order
 * handler registration, payV2, completion reports and missing-order queries. Each forwards its
 * arguments unchanged.
 */
package com.brineria.channel_vivo;

import android.app.Activity;
import android.app.Application;

import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.Collections;
import java.util.List;

/**
 * The plug-in's calls of vivo's billing, in one place.
 */
public class VivoUnionHelper {

    public static void registerMissOrderEventHandler(Application application, MissOrderEventHandler handler) {
        VivoUnionSDK.registerMissOrderEventHandler(application, handler);
    }

    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        VivoUnionSDK.payV2(activity, payInfo, callback);
    }

    /**
     * Wraps one transaction number in an immutable single-element list and reports it through the
     * list overload.
     */
    public static void reportOrderComplete(String transNo) {
        reportOrderComplete(Collections.singletonList(transNo));
    }

    public static void reportOrderComplete(List<String> transNos) {
        VivoUnionSDK.reportOrderComplete(transNos);
    }

    /**
     * Only starts the query; its answer reaches whatever handler was registered with
     * registerMissOrderEventHandler.
     */
    public static void queryMissOrderResult(String roleId) {
        VivoUnionSDK.queryMissOrderResult(roleId);
    }
}
