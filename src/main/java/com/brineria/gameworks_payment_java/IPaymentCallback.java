package com.brineria.gameworks_payment_java;

/**
 * The game's listener for the events of a payment controller.
 */
public interface IPaymentCallback {

    void OnPriceGetCallback(String priceTableJson);

    /** A purchase ended: result "9000" paid, "6001" cancelled, "6004" unknown, "4000" failed. */
    void OnProcessPurchaseCallback(String productId, String result, String cpOrderNumber);

    /** A purchase was requested from the channel. */
    void OnRequestPurchaseCallback(String tradeNo, String productId, String amount, String channel);

    void OnRestoreCallback(String nonConsumablesJson);

    /** Paid orders that were not delivered; both arrays are null when there are none. */
    void OnMissingOrderCallback(String[] productIds, String[] cpOrderNumbers);
}
