/*
 * Base for a channel's payment logic. Initalize stores the game's IPaymentCallback, and subclasses
 * report each result through the protected Send methods, which forward it unchanged. The order
 * database is created on the first getDBOperater call with the subclass's getActivity as its
 * context. The protected Request methods are where a subclass fetches data and answers through
 * INetworkEventCallback or IMissingOrderEventHandler.
 */
package com.brineria.gameworks_payment_java.payment;

import android.app.Activity;
import android.content.Intent;

import com.brineria.gameworks_payment_java.BaseGameCenterChannel2;
import com.brineria.gameworks_payment_java.ILoginCallback;
import com.brineria.gameworks_payment_java.IPaymentCallback;
import com.brineria.gameworks_payment_java.database.DBOperater;

/**
 * A channel's payment controller: it hands each payment event to the game's IPaymentCallback and
 * keeps the order database.
 */
public abstract class BasePaymentController {

    private final BaseGameCenterChannel2 gameCenter;
    /**
     * Null until Initalize, so any Send call made before it throws NullPointerException.
     */
    private IPaymentCallback paymentCallback;
    private DBOperater dbOperater;

    public BasePaymentController(BaseGameCenterChannel2 gameCenter) {
        this.gameCenter = gameCenter;
    }

    /**
     * Calling again replaces the callback, and later events go only to the new one.
     */
    public void Initalize(IPaymentCallback pPaymentCallback) {
        paymentCallback = pPaymentCallback;
    }

    public BaseGameCenterChannel2 getGameCenter() {
        return gameCenter;
    }

    /**
     * Created once and reused. getActivity must already return an activity on the first call,
     * since it becomes the database's context.
     */
    public DBOperater getDBOperater() {
        if (dbOperater == null) {
            dbOperater = new DBOperater(getActivity());
        }
        return dbOperater;
    }

    protected void SendProcessPurchase(String productId, String result, String cpOrderNumber) {
        paymentCallback.OnProcessPurchaseCallback(productId, result, cpOrderNumber);
    }

    protected void SendRequestPurchase(String tradeNo, String productId, String amount, String channel) {
        paymentCallback.OnRequestPurchaseCallback(tradeNo, productId, amount, channel);
    }

    protected void SendRestore(String nonConsumablesJson) {
        paymentCallback.OnRestoreCallback(nonConsumablesJson);
    }

    /**
     * Both arrays go through as given, and both are null when there are no missing orders.
     */
    protected void SendMissingOrder(String[] productIds, String[] cpOrderNumbers) {
        paymentCallback.OnMissingOrderCallback(productIds, cpOrderNumbers);
    }

    public abstract Activity getActivity();

    public abstract void SetEnvironment();

    public abstract void Login(ILoginCallback pLoginCallback);

    public abstract void PurchaseItem(String productID, String currentEventParams, String pPurchaseAttributeStr, boolean pIsRealPurchase);

    public abstract void RestorePurchase();

    public abstract void RequestMissingOrders();

    public abstract String getCurrentPurchaseID();

    public abstract String GetFakeDeviceCRC();

    public abstract void WxpayActivityonCreate(Activity activity, Intent intent);

    public abstract void WxpayActivityonNewIntent(Intent intent);

    public abstract void WxpayActivityononResp();

    public abstract void WxpayActivityonReq();

    public abstract void NotifyMissingOrderComplete(String productId, String cpOrderNumber);

    public abstract void GetPriceTable();

    protected abstract void RequestPriceTable(INetworkEventCallback pCallback);

    protected abstract void RequestNonConsumablesTable(INetworkEventCallback pCallback);

    /**
     * The public no-argument RequestMissingOrders is the game's entry point; this overload takes
     * the handler that receives the arrays.
     */
    protected abstract void RequestMissingOrders(IMissingOrderEventHandler handler);
}
