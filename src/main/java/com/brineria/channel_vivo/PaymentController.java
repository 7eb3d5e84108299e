/*
 * Connects the game's payment layer to the vivo union SDK, keeping the vivo login state in fields
 * that the account callbacks fill and clear. A purchase first checks the local IAP config and the
 * login state. It then builds an order, reports it and stores it in the local order database, and
 * opens vivo pay, whose result code is turned into a status code for SendProcessPurchase. Prices
 * come from the local config as loaded in Initalize, and the non-consumable restore always answers
 * with an empty table. Querying missing orders needs a login and will start one first if needed.
 * Initalize must run before GetPriceTable because it stores the callback that the price table is
 * sent to.
 */
package com.brineria.channel_vivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.brineria.channel_vivo.data.AppIapConfig;
import com.brineria.channel_vivo.data.OrderBean;
import com.brineria.channel_vivo.data.ProductItemInfo;
import com.brineria.channel_vivo.data.RoleInfoBean;
import com.brineria.gameworks_payment_java.ILoginCallback;
import com.brineria.gameworks_payment_java.IPaymentCallback;
import com.brineria.gameworks_payment_java.database.DBOrderDetailInfo;
import com.brineria.gameworks_payment_java.payment.BasePaymentController;
import com.brineria.gameworks_payment_java.payment.GProductPrice;
import com.brineria.gameworks_payment_java.payment.IMissingOrderEventHandler;
import com.brineria.gameworks_payment_java.payment.INetworkEventCallback;
import com.brineria.gameworks_payment_java.payment.TradeGenerator;
import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.Utility;
import com.brineria.gwjniutils.gwcoreutils.GWCoreUtils;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PaymentController extends BasePaymentController {
    /**
     * Static, so only the first Initalize call in the process stores the game callback and fills
     * the price map; later instances only run the base initialisation.
     */
    private static boolean isInit = false;

    private AppIapConfig appIapConfig;
    private IPaymentCallback mGameCallback;
    /**
     * Latest product requested by PurchaseItem; the UI-thread runnable and the login retry in
     * tryPurchaseItem read it rather than their own argument.
     */
    private String mCurrentPurchaseID = "";
    /**
     * Cp order number of the last order built; cancel, unknown and error results report it, and it
     * keeps the previous order's value until a new order replaces it.
     */
    private String mCurrentTradeNo = "";
    private ChannelSDK_vivo channel; //note: controller依赖了channel
    private Map<String, GProductPrice> mProductPriceMap = new HashMap<>();

    /**
     * Login state written by the vivo account callbacks and cleared on logout or cancel; the
     * purchase and missing-order paths read it.
     */
    private String runtimeOpenid = "";
    private String runtimeUserName = "";
    private String runtimeToken = "";
    private boolean isLogin = false;

    /**
     * The literal "{}" means no table has been cached yet, so GetPriceTable requests one.
     */
    private String _cachedpriceTable = "{}";
    private MissOrderProcesser m_MissOrderEventHandler = null;

    public PaymentController(ChannelSDK_vivo sdk) {
        super(sdk);
        this.channel = sdk;
    }

    @Override
    public void Initalize(IPaymentCallback pPaymentCallback) {
        super.Initalize(pPaymentCallback);
        if (isInit)
            return;

        isInit = true;
        mGameCallback = pPaymentCallback;
        // With an invalid config the price map stays empty, and the price table later serialises
        // to an empty object.
        if (!getAppIapConfig().isValid) {
            return;
        }
        for (String productID : getAppIapConfig().getAllProductID()) {
            ProductItemInfo pItem = getAppIapConfig().findProductItemByProductID(productID);
            mProductPriceMap.put(productID, new GProductPrice(productID, pItem.Price, pItem.CurrencyType));
        }
    }

    public AppIapConfig getAppIapConfig() {
        if (appIapConfig == null) {
            // Read once and cached; it needs the game center's current activity to exist when
            // first called.
            appIapConfig = AppIapConfig.readBinary(getActivity(), AppIapConfig.DEFAULT_CONFIG_NAME);
        }
        return appIapConfig;
    }

    public static boolean isVivoDevice() {
        if (TextUtils.isEmpty(Build.MANUFACTURER)) {
            GLog.LogError("Build.MANUFACTURER is null");
            return false;
        }
        GLog.Log("Build.MANUFACTURER is " + Build.MANUFACTURER);
        // The check lowercases the manufacturer, so "BBK" matches through contains, and "Vivo" or
        // "vivo" matches through the prefix.
        if (Build.MANUFACTURER.toLowerCase().contains("bbk") || Build.MANUFACTURER.toLowerCase().startsWith("vivo")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Activity getActivity() {
        return getGameCenter().getCurrentActivity();
    }

    @Override
    public void SetEnvironment() {
        GLog.Log("ChannelSDK_vivo::PaymentController->SetEnvironment()");
    }

    //登陆
    @Override
    public void Login(ILoginCallback pLoginCallback) {
        GLog.Log("Login VIVO GameCenter");
        // An existing login is answered at once from the cached fields, with no SDK call.
        if (isLogin) {
            if (pLoginCallback != null) {
                Map<String, String> keyvalues = new HashMap<String, String>();
                keyvalues.put("msg", "login complete");
                keyvalues.put("username", runtimeUserName);
                keyvalues.put("userid", runtimeOpenid);
                keyvalues.put("token", runtimeToken);
                keyvalues.put("ret", "0");
                pLoginCallback.onComplete(Utility.CreateJson(keyvalues));
            }
            return;
        }
        // A new account callback is registered on each login that is not already logged in, before
        // the SDK login is started.
        VivoUnionSDK.registerAccountCallback(getActivity(), new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String username, String openId, String token) {
                runtimeOpenid = openId;
                runtimeUserName = username;
                runtimeToken = token;

                // isLogin is set only when both openId and token are non-empty, yet the game
                // callback below still receives ret "0" in either case.
                if (runtimeOpenid != null && !runtimeOpenid.isEmpty()) {
                    if (runtimeToken != null && !runtimeToken.isEmpty()) {
                        isLogin = true;
                    }
                }

                if (pLoginCallback != null) {
                    Map<String, String> keyvalues = new HashMap<String, String>();
                    keyvalues.put("msg", "login complete");
                    keyvalues.put("username", username);
                    keyvalues.put("userid", openId);
                    keyvalues.put("token", token);
                    keyvalues.put("ret", "0");
                    pLoginCallback.onComplete(Utility.CreateJson(keyvalues));
                }
                // Only a complete login triggers the missing-order check; the dialog appears only
                // when at least one cp order number comes back.
                if (isLogin) {
                    RequestMissingOrders(new IMissingOrderEventHandler() {
                        @Override
                        public void onMissingProcess(String[] cpOrderNumbers, String[] transNos) {
                            if (cpOrderNumbers != null && cpOrderNumbers.length > 0) {
                                popupMissingOrderDialog();
                            }
                        }
                    });
                }
                // The role report uses the device CRC as the role id and fixed values for the
                // other fields.
                VivoRoleInfo roleInfo = new VivoRoleInfo(GWCoreUtils.getDeviceCRC(getActivity()), "1", runtimeUserName, "vivo", "vivo");
                VivoUnionSDK.reportRoleInfo(roleInfo);

            }

            @Override
            public void onVivoAccountLogout(int i) {
                // Logout clears the state without notifying any login callback.
                isLogin = false;
                runtimeUserName = "";
                runtimeToken = "";
                runtimeOpenid = "";
            }

            @Override
            public void onVivoAccountLoginCancel() {
                runtimeUserName = "";
                runtimeToken = "";
                runtimeOpenid = "";
                //是否吧取消登陆参数放在onFailed里面???
                Map<String, String> keyvalues = new HashMap<String, String>();
                keyvalues.put("msg", "login cancel");
                keyvalues.put("ret", "-1");
                if (pLoginCallback != null) {
                    pLoginCallback.onFailed("");
                }
            }
        });
        VivoUnionSDK.login(getActivity());
    }

    private void popupMissingOrderDialog() {
        Activity activity = getActivity();
        GWCoreUtils.showAlertDialog(activity, "提示", "前一次的应用内支付交易未完成。\n请保持网络环境良好\n并前往内购页面等待刷新支付结果\n如商品无法到账请联系游戏客服。");
    }

    public boolean isIAPAvailable() {
        return isLogin;
    }

    @Override
    public void PurchaseItem(String productID, String currentEventParams, String pPurchaseAttributeStr, boolean pIsRealPurchase) {
        // Stored in the field so the UI-thread runnable and any later login retry purchase the
        // most recent request.
        mCurrentPurchaseID = productID;

        //在ui线程调用支付接口
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tryPurchaseItem(mCurrentPurchaseID);
            }
        });
    }

    private void tryPurchaseItem(final String productID) {
        //检测参数, product id不对，配置有误，都会导致请求支付失败
        if (getAppIapConfig() == null || !getAppIapConfig().isValid || getAppIapConfig().findProductItemByProductID(productID) == null) {
            SendProcessPurchase(productID, "4000", "");
        } else {
            // Login is re-derived from the cached openId and token, so a session with both values
            // counts as logged in even if isLogin was never set.
            if (runtimeOpenid != null && !runtimeOpenid.isEmpty() &&
                    runtimeToken != null && !runtimeToken.isEmpty()) {
                isLogin = true;
            }

            // Non-vivo devices are rejected before any order is built or stored.
            if (!isVivoDevice()) {
                SendProcessPurchase(productID, "4000", mCurrentTradeNo);
                toast("支付失败, 请使用vivo手机进行支付。");
                return;
            }

            if (isLogin) {
                OrderBean order = newOrderBean(productID);
                if (order == null) {
                    SendProcessPurchase(productID, "4000", mCurrentTradeNo);
                    toast("支付失败, 支付参数错误");
                    return;
                }
                // The trade number is recorded before payment so that the cancel, unknown and
                // error branches can report this order.
                mCurrentTradeNo = order.getCpOrderNumber();
                VivoPayInfo payInfo = VivoSignUtils.createPayInfo(channel.getAppId(), channel.getAppKey(), runtimeOpenid, order);
                // The request is reported and the order row is written before payV2, so every
                // launched payment has a local record to update.
                SendRequestPurchase(mCurrentTradeNo, productID, order.getOrderAmount(), "vivo");
                getDBOperater().doOrderRequest(productID, order.getProductName(), order.getOrderAmount(), order.getCpOrderNumber(), order.getOrderDatetime());

                VivoUnionHelper.payV2(getActivity(), payInfo, new VivoPayCallback() {
                    @Override
                    public void onVivoPayResult(int resultCode, OrderResultInfo info) {
                        // Result 0 gives "9000" with the SDK's cp order number, -1 gives "6001"
                        // and marks the order cancelled, -100 gives "6004" and leaves the row
                        // unchanged, and any other code records an error and gives "4000".
                        if (resultCode == 0) {
                            String transNo = info.getTransNo();
                            String cpOrderNumber = info.getCpOrderNumber();
                            //note: 支付成功直接发货，不等服务器校验
                            SendProcessPurchase(productID, "9000", cpOrderNumber);
                            getDBOperater().notifyOrderPurchased(productID, cpOrderNumber, transNo);
                            VivoUnionHelper.reportOrderComplete(transNo);
                            toast("支付完成");
                        } else if (resultCode == -1) {
                            SendProcessPurchase(productID, "6001", mCurrentTradeNo);
                            getDBOperater().notifyOrderCancel(productID, mCurrentTradeNo);
                            toast("支付取消");
                        } else if (resultCode == -100) {
                            SendProcessPurchase(productID, "6004", mCurrentTradeNo);
                            toast("未知状态，稍后重试");
                        } else {
                            getDBOperater().notifyOrderError(productID, mCurrentTradeNo);
                            SendProcessPurchase(productID, "4000", mCurrentTradeNo);
                            toast("支付失败");
                        }
                    }
                });

            } else {
                toast("请先登录游戏帐户");
                //登陆
                Login(new ILoginCallback() {
                    @Override
                    public void onComplete(String jsonString) {
                        tryPurchaseItem(getCurrentPurchaseID());
                    }

                    @Override
                    public void onFailed(String error) {
                        SendProcessPurchase(productID, "4000", "");
                        toast("支付失败，无法登录游戏帐户");
                    }
                });
            }
        }
    }

    public void toast(final String msg) {
        // Posted to the UI thread, so callers on SDK or network threads can use it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private OrderBean newOrderBean(String productID) {
        if (!getAppIapConfig().isValid) {
            return null;
        }
        try {
            // The cp order number is a generated trade number, then "_s_", then the product's
            // PayCode.
            String cpOrder = TradeGenerator.generateTradeNumber() + "_s_" + getAppIapConfig().findProductItemByProductID(productID).PayCode;
            String uid = GWCoreUtils.getDeviceCRC(getActivity());
            String extInfo = "";
            ProductItemInfo pInfo = appIapConfig.findProductItemByProductID(productID);
            // The price is sent in cents: "6.00" becomes 600, and "0.99" times 100.0f rounds to
            // 99. With the debug option set, every order costs 1. A price that cannot be parsed
            // lands in the catch, which returns null, and the caller reports "4000".
            String price = Integer.toString(channel.getDebugOpt().equals("vivo_debug_enabled") ? 1 : Math.round(Float.parseFloat(pInfo.Price) * 100.0f));
            String productName = pInfo.ProductName;
            String productDesc = pInfo.ProductName;
            // The timestamp uses the default time zone; Locale.US keeps the digits ASCII.
            String orderDatetime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Calendar.getInstance().getTime());

            return new OrderBean(cpOrder, uid, extInfo, price, productName, productDesc,
                    getRoleInfoBean(), orderDatetime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the uid and nickname come from the login; level, VIP level, profession and server are
     * constant values.
     */
    public RoleInfoBean getRoleInfoBean() {
        String uid = runtimeOpenid;
        String nickName = runtimeUserName;
        String level = "0";
        String vipLevel = "0";
        String professionId = "1";
        String professionName = "vivo";
        String serverId = "vivo";
        return new RoleInfoBean(level, vipLevel, professionId, professionName, uid, nickName, serverId);
    }

    private void reportMissingOrderComplete(String missingCpOrder) {
        DBOrderDetailInfo localOrderInfo = getDBOperater().findOrderDetailInfoByCpOrder(missingCpOrder);
        // The vivo transaction number comes from the local record; with no record, or an empty
        // number, nothing is reported to vivo.
        String vivoTransId = localOrderInfo != null ? localOrderInfo.ChannelTransNo : null;
        if (!TextUtils.isEmpty(vivoTransId)) {
            VivoUnionHelper.reportOrderComplete(vivoTransId);
        }
        // The database is updated only when a local record exists for the cp order.
        if (localOrderInfo != null) {
            getDBOperater().notifyMissingOrderComplete(missingCpOrder);
        }
    }

    /**
     * 非消耗品拉取
     */
    @Override
    public void RestorePurchase() {
        // The non-consumables request below always calls OnFail, so restore always sends "{}".
        RequestNonConsumablesTable(new INetworkEventCallback() {
            @Override
            public void OnSuccess(final Map<String, String> pkeyvalues) {
                SendRestore(pkeyvalues.get("result"));
            }

            @Override
            public void OnFail(final Map<String, String> pkeyvalues) {
                SendRestore("{}");
            }
        });
    }

    /**
     * 拉取并且领取未发放的付款
     */
    @Override
    public void RequestMissingOrders() {
        RequestMissingOrders(new IMissingOrderEventHandler() {
            @Override
            public void onMissingProcess(String[] pTransactionIds, String[] pCPOrderIds) {
                // Both arrays are passed on in the order the handler receives them; they are null
                // when login failed.
                SendMissingOrder(pTransactionIds, pCPOrderIds);
            }
        });
    }

    @Override
    public String getCurrentPurchaseID() {
        return mCurrentPurchaseID;
    }

    @Override
    public String GetFakeDeviceCRC() {
        return Utility.GetFakeDeviceCRC(getActivity());
    }

    @Override
    public void WxpayActivityonCreate(Activity activity, Intent intent) {

    }

    @Override
    public void WxpayActivityonNewIntent(Intent intent){

    }

    @Override
    public void WxpayActivityononResp() {

    }

    @Override
    public void WxpayActivityonReq() {

    }

    @Override
    public void NotifyMissingOrderComplete(String productId, String cpOrderNumber) {
        reportMissingOrderComplete(cpOrderNumber);
    }

    @Override
    public void GetPriceTable() {
        // The cache is keyed on the "{}" sentinel, so a fetched table that is itself "{}" is
        // requested again on the next call. mGameCallback is set only by the first Initalize.
        if (_cachedpriceTable.equals("{}"))// Did not have it
        {
            RequestPriceTable(new INetworkEventCallback() {
                @Override
                public void OnSuccess(final Map<String, String> pkeyvalues) {
                    _cachedpriceTable = pkeyvalues.get("result");
                    mGameCallback.OnPriceGetCallback(_cachedpriceTable);
                }

                @Override
                public void OnFail(final Map<String, String> pkeyvalues) {
                    mGameCallback.OnPriceGetCallback("{}");
                }
            });
        } else {
            mGameCallback.OnPriceGetCallback(_cachedpriceTable);
        }
    }


    @Override
    protected void RequestPriceTable(INetworkEventCallback pCallback)
    {
        // Answers synchronously with the locally built table; no network request is made.
        pCallback.OnSuccess(new HashMap<String, String>() {{
            put("result", getPriceTable());
        }});
    }

    private String getPriceTable() {
        // Serialises the map keyed by product id that Initalize filled.
        return Utility.JsonSerialize(mProductPriceMap, false);
    }

    @Override
    protected void RequestNonConsumablesTable(INetworkEventCallback pCallback) {
        pCallback.OnFail(new HashMap<String, String>() {{
            put("result", "{}");
        }});
    }

    @Override
    protected void RequestMissingOrders(IMissingOrderEventHandler handler) {
        queryMissingOrders(handler);
    }

    private void queryMissingOrders(final IMissingOrderEventHandler missingOrderEventHandler) {
        // The query runs only while logged in. Otherwise it logs in and calls itself again, and a
        // failed login gives the handler two null arrays.
        if (isLogin) {
            //需要登录才能查询
            toast("正在查询应用内支付订单数据...");
            // The shared processor's handler is replaced on each query, so only the latest caller
            // gets the result.
            getMissOrderEventHandler().setEventHandler(missingOrderEventHandler);
            getMissOrderEventHandler().queryMissingOrders(runtimeOpenid);
        } else {
            Login(new ILoginCallback() {
                @Override
                public void onComplete(String s) {
                    // Forced to true because Login's onComplete also fires when no token arrived,
                    // and that would otherwise loop back into Login.
                    isLogin = true;
                    queryMissingOrders(missingOrderEventHandler);
                }

                @Override
                public void onFailed(String s) {
                    if (missingOrderEventHandler != null) {
                        missingOrderEventHandler.onMissingProcess(null, null);
                    }
                }
            });
        }
    }

    /**
     * Created lazily and reused for every query made through this controller.
     */
    public MissOrderProcesser getMissOrderEventHandler() {
        if (m_MissOrderEventHandler == null) {
            m_MissOrderEventHandler = new MissOrderProcesser(this);
        }
        return m_MissOrderEventHandler;
    }

    public void dispose() {

    }
}
