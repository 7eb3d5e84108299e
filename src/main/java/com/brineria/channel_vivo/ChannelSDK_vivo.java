/*
 * Adapts the vivo union SDK to the shared channel base class. Initalize stores the activity and
 * store manager, checks manifest metadata, starts the vivo SDK with the current privacy consent,
 * and registers the payment controller's missing-order handler. Initalize must run before the
 * manifest getters, login, getIntent and doSdkQuit, because they all read currentActivity. The
 * lazily created payment controller is shared by Initalize, login and onDestroy. The back key is
 * routed to the vivo exit dialog, or to a direct quit if Initalize has not finished.
 */
package com.brineria.channel_vivo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.brineria.gameworks_payment_java.BaseGameCenterChannel2;
import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.brineria.gameworks_payment_java.ILoginCallback;
import com.brineria.gameworks_payment_java.payment.BasePaymentController;
import com.brineria.gameworks_payment_java.privacy.PrivacyPolicyPopup;
import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.Utility;
import com.brineria.gwjniutils.gwcoreutils.apk.GWApkUtils;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

/**
 * VIVO 联运SDK
 */
public class ChannelSDK_vivo extends BaseGameCenterChannel2 {

    /**
     * Set only as the last step of Initalize; doSdkQuit reads it to choose between the vivo exit
     * dialog and an immediate quit.
     */
    private boolean isInitialized = false;
    private Activity currentActivity;
    private ChannelStoreManager parentStoreManager;
    /**
     * Created by the first getPaymentController call and reused afterwards, so Initalize, login
     * and onDestroy share one instance.
     */
    private PaymentController mPaymentController;

    @Override
    public void SetEnvironment() {
    }

    @Override
    public void Initalize(ChannelStoreManager storeManager) {
        // The activity is stored first because checkChannelAddon and every metadata getter read
        // currentActivity.
        currentActivity = storeManager.getCurrentActivity();
        parentStoreManager = storeManager;

        // 检测集成问题, 仅输出错误日志
        checkChannelAddon();

        // Debug mode turns on only when the debug_opt metadata equals exactly
        // "vivo_debug_enabled"; any other value leaves it false.
        boolean debugOpt = false;
        if (getDebugOpt().equals("vivo_debug_enabled"))
        {
            toast("已开启debug_opt, 仅供调试使用，发布时一定要删除");
            debugOpt = true;
        }

        // 根据隐私政策的确认状态设置 passPrivacy
        final boolean privacyConfirmed = PrivacyPolicyPopup.isConfirmed(currentActivity);
        // passPrivacy copies whether the privacy popup is already confirmed at startup; login also
        // reports consent to vivo whenever the popup is confirmed.
        VivoConfigInfo vivoConfigInfo = new VivoConfigInfo();
        vivoConfigInfo.setPassPrivacy(privacyConfirmed);
        // initSdk receives the Application rather than the activity, plus the app_id that getAppId
        // normalizes when the metadata is missing.
        VivoUnionSDK.initSdk(currentActivity.getApplication(), getAppId(), debugOpt, vivoConfigInfo);
        // 监听未决事件
        VivoUnionHelper.registerMissOrderEventHandler(currentActivity.getApplication(), ((PaymentController) getPaymentController()).getMissOrderEventHandler());
        // Set only after initSdk and the handler registration return, so an exception in either
        // leaves the flag false.
        isInitialized = true;
    }

    // 确认接入问题
    private boolean checkChannelAddon() {
        // Any missing key clears pass, but every check still runs, so each missing key is logged.
        boolean pass = true;

        String appId = "";
        String cpId = "";
        String appKey = "";

        // The package-name check only logs and does not change pass.
        if (!currentActivity.getApplicationInfo().packageName.endsWith(".vivo")) {
            GLog.LogError("[渠道接入检查]  VIVO 联运SDK应用包名错误, 未以.vivo结尾");
        }

        // 检测app_id, cp_id, app_key
        try {
            // Any exception is swallowed and leaves the value empty, so the checks below still
            // report it.
            appId = getAppId();
            cpId = getCpId();
            appKey = getAppKey();
        } catch (Exception e) {
        }

        // The getters already log a missing key, so the same key is reported here a second time.
        if (TextUtils.isEmpty(appId)) {
            GLog.LogError("[渠道接入检查] VIVO 联运SDK 集成错误，没有把app_id添加到 metadata中");
            pass = false;
        }
        if (TextUtils.isEmpty(cpId)) {
            GLog.LogError("[渠道接入检查] VIVO 联运SDK 集成错误，没有把cp_id添加到 metadata中");
            pass = false;
        }
        if (TextUtils.isEmpty(appKey)) {
            GLog.LogError("[渠道接入检查] VIVO 联运SDK 集成错误，没有把app_key添加到 metadata中");
            pass = false;
        }

        return pass;
    }

    /**
     * Reads the app_id manifest metadata through Utility.GetManifestInfo and turns a null or empty
     * value into an empty string.
     */
    public String getAppId() {
        if (currentActivity == null) {
            GLog.LogError("[Error]ChannelSDK_vivo->getAppId() currentActivity is null");
        }
        String strAppId = Utility.GetManifestInfo(currentActivity, "app_id");
        if (TextUtils.isEmpty(strAppId)) {
            GLog.LogError("[渠道接入检查] VIVO 联运SDK 集成错误，没有把 app_id 添加到 metadata中");
            strAppId = "";
        }
        return strAppId;
    }

    /**
     * Unlike the other getters, this returns the raw metadata value without normalizing it.
     */
    public String getDebugOpt() {
        if (currentActivity == null) {
            GLog.LogError("[Error]ChannelSDK_vivo->getDebugOpt() currentActivity is null");
        }
        return Utility.GetManifestInfo(currentActivity, "debug_opt");
    }

    /**
     * Same lookup and normalization as getAppId, using the app_key metadata entry.
     */
    public String getAppKey() {
        if (currentActivity == null) {
            GLog.LogError("[Error]ChannelSDK_vivo->getAppKey() currentActivity is null");
        }
        String strAppKey = Utility.GetManifestInfo(currentActivity, "app_key");
        if (TextUtils.isEmpty(strAppKey)) {
            GLog.LogError("[渠道接入检查] VIVO 联运SDK 集成错误，没有把 app_key 添加到 metadata中");
            strAppKey = "";
        }
        return strAppKey;
    }

    /**
     * Same lookup and normalization as getAppId, using the cp_id metadata entry.
     */
    public String getCpId() {
        if (currentActivity == null) {
            GLog.LogError("[Error]ChannelSDK_vivo->getCpId() currentActivity is null");
        }
        String strCpId = Utility.GetManifestInfo(currentActivity, "cp_id");
        if (TextUtils.isEmpty(strCpId)) {
            GLog.LogError("[渠道接入检查] VIVO 联运SDK 集成错误，没有把 cp_id 添加到 metadata中");
            strCpId = "";
        }
        return strCpId;
    }

    @Override
    public Intent getIntent() {
        // Uses the activity stored by Initalize.
        return getCurrentActivity().getIntent();
    }

    @Override
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public BasePaymentController getPaymentController() {
        if (mPaymentController == null)
            mPaymentController = new PaymentController(this);
        return mPaymentController;
    }

    @Override
    public void login(ILoginCallback callback) {
        // Login is handed to the payment controller before the privacy notification below.
        getPaymentController().Login(callback);
        // 隐私协议同意后调用这个方法
        if (PrivacyPolicyPopup.isConfirmed(currentActivity)) {
            // This runs on every login while the popup is confirmed, not only on the first login.
            VivoUnionSDK.onPrivacyAgreed(currentActivity);
        }
    }

    @Override
    public boolean isSandboxEnabled() {
        // Sandbox mode follows the compile-time ForceTest constant, which is false here.
        return ChannelSDKConst.ForceTest;
    }

    @Override
    public String getChannelName() {
        return ChannelSDKConst.ChannelName;
    }

    @Override
    public String getChannelVersion() {
        return ChannelSDKConst.ChannelVersion;
    }

    @Override
    public ChannelStoreManager getStoreManager() {
        return parentStoreManager;
    }

    @Override
    public void onCreate(Activity act, Bundle savedInstanceState) {

    }

    @Override
    public void onApplicationCreate(Application application) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // getPaymentController creates a controller if none exists yet, so dispose runs on that
        // instance.
        PaymentController controller = (PaymentController) this.getPaymentController();
        if (controller != null) {
            controller.dispose();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true and starts the exit flow; other keys return
        // false so they get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doSdkQuit();
            return true;
        }
        return false;
    }

    private void doSdkQuit() {
        // Before Initalize completes, the app quits at once without showing the vivo dialog.
        if (!isInitialized) {
            GLog.LogError("vivo SDK 尚未初始化");
            GWApkUtils.execApplicationQuit();
            return;
        }

        // The vivo exit dialog decides the outcome: cancel leaves the game running, and confirm
        // quits the application.
        VivoUnionSDK.exit(currentActivity, new VivoExitCallback() {
            @Override
            public void onExitCancel() {
            }
            @Override
            public void onExitConfirm() {
                GLog.LogWarning("vivo SDK 游戏关闭");
                GWApkUtils.execApplicationQuit();
            }
        });
    }

    @Override
    public void openHPLink(String s) {

    }

    public void toast(final String message) {
        // Toasts must be shown on the UI thread, so the message is posted with runOnUiThread and
        // callers may call this from any thread.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
